/*
 * Holds the current LoginInfo in a volatile static field and keeps username and password in
 * preferences through PrefsUtil, with the MApplication instance as the context. saveLogin fills
 * both stores, the getters read them back, and logout clears the in-memory login and the stored
 * password and then shuts down the push connection.
 */
package com.melvilio.pay.support;

import android.content.Context;

import com.melvilio.pay.activity.MApplication;
import com.melvilio.pay.model.LoginInfo;
import com.melvilio.pay.model.ResponseInfo;
import com.melvilio.pay.socket.TcpClient;
import com.melvilio.util.PrefsUtil;

/**
 * The logged-in session. The login (with its loginKey) is kept in memory: every start goes
 * through the splash screen, which logs in again with the saved username and password.
 */
public class SessionManager {

    /**
     * volatile so that a login saved on one thread is seen by reads on other threads.
     */
    private static volatile LoginInfo loginInfo;

    private static Context context() {
        return MApplication.getInstance();
    }

    public static void saveLogin(ResponseInfo<LoginInfo> response, String username, String password) {
        // response.data is stored as is; if it is null, getLoginKey still reports nobody logged
        // in.
        loginInfo = response.data;
        PrefsUtil.putString(context(), "username", username);
        PrefsUtil.putString(context(), "password", password);
    }

    /**
     * null when nobody is logged in.
     */
    public static String getLoginKey() {
        // Copied into a local so that the null check and the loginKey read use the same object
        // even if logout runs in between.
        LoginInfo info = loginInfo;
        return info == null ? null : info.loginKey;
    }

    public static LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public static String getUsername() {
        return PrefsUtil.getString(context(), "username");
    }

    public static String getPassword() {
        return PrefsUtil.getString(context(), "password");
    }

    /**
     * Drops the login and the saved password, closes the push connection and stops its service;
     * the username stays for the login form.
     */
    public static void logout() {
        loginInfo = null;
        PrefsUtil.putString(context(), "password", "");
        TcpClient.getInstance().disconnect();
        MApplication.getInstance().stopImService();
    }
}
