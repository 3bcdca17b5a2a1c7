/*
 * Row type of WaitSettleFragment's list, with every field kept as a String.
 */
package com.melvilio.pay.model;

/**
 * 一笔待结算款项, RID 用于查看详情.
 */
public class SettleMoneyInfo {
    public String RID;
    public String company;
    public String username;
    public String time;
    public String amount;
}
