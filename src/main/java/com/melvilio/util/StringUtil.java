/*
 * Small null-safe string checks and a decimal formatter; none of them keeps state.
 */
package com.melvilio.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * String helpers used by the screens.
 */
public class StringUtil {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Null-safe equality: two nulls are equal, null and a string are not.
     */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The number in value with exactly scale decimals, rounded half up, e.g. ("0.30000000000000004", 2) gives "0.30".
     */
    public static String formatDecimal(String value, int scale) {
        // BigDecimal parses the text exactly, so no binary rounding creeps in. Text that is not a
        // number throws NumberFormatException. A smaller scale rounds, e.g. ("2.345", 2) gives
        // "2.35".
        return new BigDecimal(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }
}
