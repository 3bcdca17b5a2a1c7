/*
 * Holds one pending payment's details. It implements Serializable and every field is a String, so
 * the whole object can be written into an Intent extra as it is.
 */
package com.melvilio.pay.model;

import java.io.Serializable;

/**
 * 待办支付详情, 经 Intent 传给支付详情页.
 */
public class PaymentInfo implements Serializable {
    public String RID;
    public String username;
    public String mobileNumber;
    public String ordersID;
    public String time;
    public String company;
    public String ordersAmount;
    public String payType;
    public String amount1;
    public String amount2;
    public String amount3;
    public String amount4;
    public String amount6;
    public String amount7;
    public String reason;
    public String otherAmount;
    public String totalAmount;
    // 资金是否充足: 是/否
    public String amountIsFull;
    // 闭市中时不能支付
    public String status;
}
