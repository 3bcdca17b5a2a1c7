/*
 * Gives the wall-clock time in milliseconds through one static method.
 */
package com.melvilio.util;

public class TimeUtil {

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
