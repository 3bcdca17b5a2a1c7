/*
 * Holds bank name, account and amount as Strings, plus a status.
 */
package com.melvilio.pay.model;

/**
 * 转出: 绑定的银行卡与可用金额.
 */
public class BankInfo {
    public String bankName;
    public String bankAccount;
    public String amount;
    // 闭市中时不能转出
    public String status;
}
