/*
 * Wraps one private SharedPreferences file so every screen reads and writes the same keys. Getters
 * fall back to "" or false when a key is unset. Every write uses commit(), which writes
 * synchronously, so the value is stored by the time the call returns.
 */
package com.melvilio.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences, all in one file.
 */
public class PrefsUtil {

    /**
     * Changing this name points every key at a new, empty file, so all stored values would then
     * read as unset.
     */
    private static final String PREFS_NAME = "melvilio_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored string, or "" when unset.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * Stores value under key; null removes the key.
     */
    public static void putString(Context context, String key, String value) {
        if (value == null) {
            // Removing the key instead of storing null makes a later getString return "" for it.
            prefs(context).edit().remove(key).commit();
        } else {
            prefs(context).edit().putString(key, value).commit();
        }
    }

    /**
     * The stored flag, false when unset.
     */
    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    /**
     * Unlike getBoolean, the caller picks the value for an unset key, e.g. true for a setting that
     * stays on until it is turned off.
     */
    public static boolean getBooleanOrDefault(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }
}
