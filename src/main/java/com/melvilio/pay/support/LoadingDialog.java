/*
 * Keeps at most one ProgressDialog in a static field: each show first dismisses and forgets the
 * previous dialog, and dismiss clears the field so that repeated calls do nothing.
 */
package com.melvilio.pay.support;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one loading dialog of the app: a new one replaces the one still showing.
 */
public class LoadingDialog {

    private static ProgressDialog dialog;

    public static void show(Context context, String message) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // Back presses and outside taps can't close it, so it stays until dismiss() or the next
        // show.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void showLoading(Context context) {
        show(context, "正在加载,请稍等...");
    }

    public static void showResourceMessage(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
