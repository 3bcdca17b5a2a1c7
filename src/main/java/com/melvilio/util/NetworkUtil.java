/*
 * Two separate lookups of device state through system services, the active connection's type and
 * the SIM's operator code, each returning a neutral value instead of failing.
 */
package com.melvilio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {

    /**
     * Mobile operators, told apart by the SIM's MCC+MNC.
     */
    public enum OperatorType {
        CHINA_MOBILE("中国移动"), CHINA_UNICOM("中国联通"), CHINA_TELECOM("中国电信"), UNKNOWN("未知");

        /**
         * Display text of each operator; UNKNOWN also serves as the fallback of getOperatorType.
         */
        private final String label;

        OperatorType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * The active network's type ("WIFI", "MOBILE"), or "" when offline or not allowed to ask.
     */
    public static String getNetworkType(Context context) {
        // The catch covers a missing network-state permission, which makes getActiveNetworkInfo
        // throw SecurityException.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A network that exists but isn't connected, for example one still connecting, counts
            // as offline.
            if (info == null || !info.isConnected()) {
                return "";
            }
            return info.getTypeName() == null ? "" : info.getTypeName();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static OperatorType getOperatorType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // tm is null where the telephony service is absent, and then the result is UNKNOWN.
        String op = tm == null ? null : tm.getSimOperator();
        if (op == null) {
            return OperatorType.UNKNOWN;
        }
        // Codes are matched as exact whole strings; any code outside these three groups gives
        // UNKNOWN.
        if (op.equals("46000") || op.equals("46002") || op.equals("46004") || op.equals("46007") || op.equals("46008")) {
            return OperatorType.CHINA_MOBILE;
        }
        if (op.equals("46001") || op.equals("46006") || op.equals("46009")) {
            return OperatorType.CHINA_UNICOM;
        }
        if (op.equals("46003") || op.equals("46005") || op.equals("46011")) {
            return OperatorType.CHINA_TELECOM;
        }
        return OperatorType.UNKNOWN;
    }
}
