/*
 * Holds the login reply: the session key plus the account's display fields.
 */
package com.melvilio.pay.model;

/**
 * 登录信息, loginKey 随之后的每个请求发送.
 */
public class LoginInfo {
    public String loginKey;
    public String company;
    public String amountAdmin;
    public String mobilenumber;
}
