/*
 * Holds one related account's name, phone number and auth, all as Strings.
 */
package com.melvilio.pay.model;

/**
 * 关联账号.
 */
public class RelatedAccountInfo {
    public String username;
    public String mobileNumber;
    public String auth;
}
