/*
 * Holds one pending-settlement order with its three settlement amounts and a list of
 * RelatedOrderInfo rows, with every amount kept as a String.
 */
package com.melvilio.pay.model;

import java.util.List;

/**
 * 待结算订单详情.
 */
public class WaitSettleMoneyDetailsInfo {
    public String username;
    public String mobileNumber;
    public String ordersID;
    public String time;
    public String company;
    public String ordersAmount;
    public String otherAmount;
    public String totalAmount;
    // 待结算金额
    public String amount1;
    // 申请结算金额
    public String amount2;
    // 已结算金额
    public String amount3;
    public String payType;
    public List<RelatedOrderInfo> list;
}
