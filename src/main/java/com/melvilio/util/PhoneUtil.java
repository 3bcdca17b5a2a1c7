/*
 * Reads device and SIM facts through the telephony system service and turns a null answer or a
 * SecurityException into "", so callers get a string instead of null or that exception. The OS
 * release needs neither a context nor a permission.
 */
package com.melvilio.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Device facts for AppInfo. Where the platform refuses (no permission, no SIM) they answer "".
 */
public class PhoneUtil {

    /**
     * Looked up again on every call; nothing is cached between the getters.
     */
    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public static String getDeviceId(Context context) {
        try {
            return orEmpty(telephony(context).getDeviceId());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getSubscriberId(Context context) {
        try {
            return orEmpty(telephony(context).getSubscriberId());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getLine1Number(Context context) {
        try {
            return orEmpty(telephony(context).getLine1Number());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getSystemVersion() {
        // Unlike the telephony getters, this is not wrapped, because reading it needs no
        // permission.
        return Build.VERSION.RELEASE;
    }
}
