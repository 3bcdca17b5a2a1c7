/*
 * Holds per-company counts and amounts as Strings, not numbers.
 */
package com.melvilio.pay.model;

/**
 * 按公司汇总的付款/收款.
 */
public class ContractInfo {
    public String company;
    public String contractCount;
    public String contractAmount;
    public String payAmount;
}
