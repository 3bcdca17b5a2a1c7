/*
 * Holds an order's parties, amounts, receipt flag and payment type as public Strings, with its
 * linked water slips kept as a list of WaterSingleInfo.
 */
package com.melvilio.pay.model;

import java.util.List;

/**
 * 付款/收款订单详情.
 */
public class OrdersInfo {
    // 是否有回执单: 是/否
    public String isSingleReceipt;
    public String username;
    public String mobileNumber;
    public String ordersID;
    public String time;
    public String company;
    public String ordersAmount;
    public String otherAmount;
    public String totalAmount;
    public String amount1;
    public String amount2;
    public String amount3;
    public String amount4;
    public String payType;
    // 联动水单
    public List<WaterSingleInfo> linkedOrders;
}
