/*
 * Holds one order's RID, time, order id and amount, all as Strings.
 */
package com.melvilio.pay.model;

/**
 * 一个公司的一笔订单.
 */
public class PaymentCompanyOrderInfo {
    public String RID;
    public String time;
    public String ordersID;
    public String payAmount;
}
