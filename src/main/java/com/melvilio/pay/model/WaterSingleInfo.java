/*
 * Holds one slip's time and two amounts as Strings; OrdersInfo lists them.
 */
package com.melvilio.pay.model;

/**
 * 水单: 收入 amount1, 支出 amount2.
 */
public class WaterSingleInfo {
    public String time;
    public String amount1;
    public String amount2;
}
