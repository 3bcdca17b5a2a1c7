/*
 * Static validators that match the whole input string against one precompiled pattern each and
 * return false for null rather than throwing.
 */
package com.melvilio.pay.support;

import java.util.regex.Pattern;

/**
 * Checks of amounts, phone numbers and passwords as the user or the server gives them.
 */
public class AmountUtil {

    // 金额: 非负数, 最多两位小数, 如 "12" "12.5" "12.50"
    private static final Pattern AMOUNT = Pattern.compile("\\d+(\\.\\d{1,2})?");

    // 手机号: 1 开头的 11 位数字
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");

    // 密码: 6-16 位字母或数字
    private static final Pattern PASSWORD = Pattern.compile("[A-Za-z0-9]{6,16}");

    public static boolean isNumeric(String amount) {
        // matches() needs the entire string to fit, so "12.", ".5", "-1" and "12.345" all fail,
        // while "007" passes because leading zeros are allowed.
        return amount != null && AMOUNT.matcher(amount).matches();
    }

    public static boolean isValidPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }
}
