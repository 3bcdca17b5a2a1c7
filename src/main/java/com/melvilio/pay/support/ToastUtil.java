/*
 * Thin wrappers over Toast.makeText(...).show(), with LENGTH_SHORT as the default duration for
 * both the string form and the resource-id form.
 */
package com.melvilio.pay.support;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息.
 */
public class ToastUtil {

    public static void showText(Context context, String text) {
        showTextForDuration(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId) {
        showToastForDuration(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastForDuration(Context context, int resId, int duration) {
        // resId must name a string resource; makeText throws Resources.NotFoundException for any
        // other id.
        Toast.makeText(context, resId, duration).show();
    }

    public static void showTextForDuration(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
