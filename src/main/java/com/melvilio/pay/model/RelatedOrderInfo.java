/*
 * Holds one related order's fields, all as Strings; none of the numbers are parsed.
 */
package com.melvilio.pay.model;

/**
 * 关联订单.
 */
public class RelatedOrderInfo {
    public String ordersID;
    public String amount;
    public String nsort;
    public String changjia;
    public String specs;
    public String caizhi;
    public String price;
    public String weight;
}
