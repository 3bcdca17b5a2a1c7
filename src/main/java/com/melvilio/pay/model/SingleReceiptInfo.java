/*
 * Holds a receipt's serial number, trade date and name, payer and payee companies with their
 * numbers, two amount forms, order number and receipt type, all as Strings.
 */
package com.melvilio.pay.model;

/**
 * 回执单.
 */
public class SingleReceiptInfo {
    public String serialNumber;
    public String tradeDate;
    public String paymentCompany;
    public String paymentCompanyNumber;
    public String tradeName;
    public String receivablesCompany;
    public String receivablesCompanyNumber;
    public String amountCapital;
    public String amountLowercase;
    public String ordersNumber;
    public String receiptType;
}
