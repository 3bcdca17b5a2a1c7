/*
 * Reads the configuration cached in MApplication.configInfo and compares its versionCode with the
 * installed one from AppUtil. A newer code opens a dialog whose download button sends an
 * ACTION_VIEW intent to the announced downloadUrl. Otherwise a toast says the app is current.
 */
package com.melvilio.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.melvilio.pay.activity.MApplication;
import com.melvilio.pay.model.ConfigurationInfo;
import com.melvilio.pay.support.ToastUtil;

/**
 * Update check: compares the newest version announced in the configuration (fetched by the
 * splash screen) with the installed one.
 */
public class UpgradeManager {

    /**
     * Used both to show the dialog and to start the download activity, so it should be an activity
     * context.
     */
    private final Context context;

    public UpgradeManager(Context context) {
        this.context = context;
    }

    public void checkUpdate() {
        final ConfigurationInfo config = MApplication.configInfo;
        // A null config counts as up to date and only toasts. Equal codes also only toast; only a
        // strictly greater code offers the download.
        if (config != null && config.versionCode > AppUtil.getVersionCode(context)) {
            new AlertDialog.Builder(context)
                    .setTitle("发现新版本")
                    .setMessage("最新版本 " + config.versionName + "，是否前往下载？")
                    .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // config is final and captured, so the click opens the address from
                            // the configuration that was compared, even if MApplication.configInfo
                            // changes before the click.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.downloadUrl)));
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        } else {
            ToastUtil.showText(context, "已是最新版本");
        }
    }
}
