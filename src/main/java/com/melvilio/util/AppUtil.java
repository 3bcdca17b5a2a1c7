/*
 * Reads facts about the app's own package through PackageManager and keeps the first-open time in
 * preferences. The package lookups return fallback values instead of throwing. isLockRequired
 * combines the login state from SessionManager with a per-user flag in preferences.
 */
package com.melvilio.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.melvilio.pay.activity.MApplication;
import com.melvilio.pay.support.SessionManager;

/**
 * Facts about the installed app. The methods without a context use MApplication.getInstance(),
 * which MApplication.onCreate sets before it calls them.
 */
public class AppUtil {

    private static final String KEY_FIRST_OPEN_TIME = "firstOpenTime";

    /**
     * Records the first open time if this is the first start.
     */
    public static void init() {
        // The return value is dropped; the call is made only for its side effect of writing the
        // time on the first start.
        getFirstOpenTime();
    }

    private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        // Flags 0 fetch only the basic fields, which is all that versionName, versionCode and
        // firstInstallTime need.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static String getVersionName(Context context) {
        try {
            return getPackageInfo(context).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return getPackageInfo(context).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static long getFirstInstallTime() {
        try {
            return getPackageInfo(MApplication.getInstance()).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The time the app was first opened; stored on the first call.
     */
    public static long getFirstOpenTime() {
        String stored = PrefsUtil.getString(MApplication.getInstance(), KEY_FIRST_OPEN_TIME);
        // A missing value counts as not stored, so the first call writes the current time and
        // every later call returns the same number.
        if (StringUtil.isEmpty(stored)) {
            stored = String.valueOf(TimeUtil.currentTimeMillis());
            PrefsUtil.putString(MApplication.getInstance(), KEY_FIRST_OPEN_TIME, stored);
        }
        return Long.parseLong(stored);
    }

    /**
     * The distribution channel: the application meta-data "CHANNEL" of the manifest, "" if absent.
     */
    public static String getChannelId() {
        Context context = MApplication.getInstance();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // get() returns whatever type the manifest value was parsed as; String.valueOf keeps
            // numeric channels, so a meta-data value of 1001, read back as an Integer, becomes
            // "1001".
            if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
                return String.valueOf(info.metaData.get("CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // falls through
        }
        return "";
    }

    /**
     * True when a user is logged in and has set a gesture lock.
     */
    public static boolean isLockRequired(Context context) {
        // The flag key is per user: for the saved username u1 it is "isLockKeySetu1". After logout
        // the login key is null, so no lock is required whatever the flag says.
        return !StringUtil.isEmpty(SessionManager.getLoginKey())
                && PrefsUtil.getBoolean(context, "isLockKeySet" + PrefsUtil.getString(context, "username"));
    }
}
