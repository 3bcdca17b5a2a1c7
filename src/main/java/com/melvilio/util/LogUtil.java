/*
 * Single helper that writes error-level log lines through android.util.Log.
 */
package com.melvilio.util;

import android.util.Log;

public class LogUtil {

    /**
     * Logs msg at error level, tagged with the class's simple name.
     */
    public static void logError(Class<?> cls, String msg) {
        Log.e(cls.getSimpleName(), msg);
    }
}
