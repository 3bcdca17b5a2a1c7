/*
 * Holds one to-do row, with RID identifying it and the amount kept as a String.
 */
package com.melvilio.pay.model;

/**
 * 待办事项.
 */
public class DaiBanInfo {
    public String RID;
    public String company;
    public String username;
    public String payType;
    public String time;
    public String payAmount;
}
