/*
 * Decides which screen follows the launch screen. onCreate reads the saved credentials and creates
 * the handler, then fetchConfiguration requests settings, and either outcome leads to
 * checkLoginState. checkLoginState chooses the guide, the login screen or an automatic login.
 * Every path ends by posting a delayed message to SplashHandler, which calls navigateByMessage to
 * start the next activity and finish. onDestroy drops pending messages, so none of them fires
 * after the screen is gone.
 */
package com.melvilio.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.melvilio.pay.R;
import com.melvilio.pay.model.ConfigurationInfo;
import com.melvilio.pay.model.LoginInfo;
import com.melvilio.pay.model.ResponseInfo;
import com.melvilio.pay.network.ApiClient;
import com.melvilio.pay.network.HttpResponseHandler;
import com.melvilio.pay.support.ResponseParser;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.pay.support.ToastUtil;
import com.melvilio.util.AppUtil;
import com.melvilio.util.PrefsUtil;
import com.melvilio.util.StringUtil;

import java.lang.ref.WeakReference;

import org.androidannotations.annotations.EActivity;
import org.apache.http.Header;

@EActivity(R.layout.activity_splash)
public class SplashActivity extends BaseActivity {
    private String username;
    private String password;
    private Handler splashHandler;
    /**
     * These codes matter only to navigateByMessage; any code it does not match falls through to
     * the login screen.
     */
    private final int msgGoHome = 1001;
    private final int msgAuthFailed = 1002;
    private final int msgGoLogin = 1003;
    private final int msgNetError = 1004;

    private final int msgGuide = 1005;

    private final int delayMillis = 1500; // 1.5秒之后执行handler

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature must come before setContent
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        username = PrefsUtil.getString(this, "username");
        password = PrefsUtil.getString(this, "password");
        // Created before fetchConfiguration so that every network callback already has a handler
        // to post to.
        splashHandler = new SplashHandler(this);

        fetchConfiguration();
    }

    public void fetchConfiguration() {
        HttpResponseHandler handler = new HttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ResponseInfo<ConfigurationInfo> response = ResponseParser.parseConfigResponse(responseString);
                if (response.statusCode == 0) {
                    // On status 0 the configuration is kept both in memory and as JSON in
                    // preferences. On any other status, or on failure, neither is touched and
                    // startup continues regardless.
                    MApplication.configInfo = response.data;
                    PrefsUtil.putString(SplashActivity.this, "ConfigurationInfo", JSON.toJSONString(response.data));
                }

                checkLoginState();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                checkLoginState();
            }
        };

        ApiClient.postRequest("https://app.vendor.example/policy/initConfiguration", "{}", handler);
    }

    public void checkLoginState() {
        //第一次安装app，运行引导页面
        if (PrefsUtil.getBoolean(this, "isRun" + AppUtil.getVersionName(this))) {
            // If either saved credential is empty, no login request is sent and the login screen
            // follows after the delay.
            if (StringUtil.isEmpty(username) || StringUtil.isEmpty(password)) {
                splashHandler.sendEmptyMessageDelayed(msgGoLogin, delayMillis);
            } else {
                autoLogin();
            }
        } else {
            splashHandler.sendEmptyMessageDelayed(msgGuide, delayMillis);
        }
    }

    void autoLogin() {
        HttpResponseHandler handler = new HttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ResponseInfo<LoginInfo> response = ResponseParser.parseLoginResponse(responseString);
                if (response.statusCode == 0) {
                    SessionManager.saveLogin(response, username, password);
                    splashHandler.sendEmptyMessageDelayed(msgGoHome, delayMillis);
                } else {// 用户名、密码错误，则清除密码重新登录
                    // Only the password is cleared, so the next launch finds it empty and goes
                    // straight to the login screen instead of retrying.
                    PrefsUtil.putString(SplashActivity.this, "password", "");
                    splashHandler.sendEmptyMessageDelayed(msgAuthFailed, delayMillis);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Stored credentials are kept on a network failure, so the next launch tries
                // automatic login again.
                splashHandler.sendEmptyMessageDelayed(msgNetError, delayMillis);
            }

        };
        ApiClient.login(this.username, this.password, handler);
    }

    @Override
    protected void onDestroy() {
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The login screen is the default target, and msgGoLogin, msgAuthFailed, msgNetError and
     * unknown codes all keep it; the two error codes show a short toast first. msgGoHome chooses
     * the main screen when a lock key is flagged for the stored username, and otherwise the lock
     * setup screen. Every path finishes this activity.
     */
    private void navigateByMessage(Message msg) {
        Intent intent = new Intent(this, LoginActivity_.class);

        switch (msg.what) {
            case msgGoHome:
                if (PrefsUtil.getBoolean(this, "isLockKeySet" + PrefsUtil.getString(application, "username"))) {
                    intent = new Intent(this, MainActivity.class);
                } else {
                    intent = new Intent(this, EditLockActivity.class);
                }
                break;

            case msgGoLogin:
                break;

            case msgAuthFailed:
                ToastUtil.showToastForDuration(this, R.string.login_authentication_failed_on_splash, Toast.LENGTH_SHORT);
                break;

            case msgNetError:
                ToastUtil.showToastForDuration(this, R.string.login_net_error_on_splash, Toast.LENGTH_SHORT);
                break;

            case msgGuide:
                intent = new Intent(this, GuideActivity_.class);
                break;

            default:
                break;
        }

        startActivity(intent);
        finish();
    }

    /**
     * Static and holding only a weak reference, so delayed messages still in the queue do not keep
     * a destroyed activity in memory.
     */
    private static class SplashHandler extends Handler {
        private WeakReference<Activity> activityRef;

        public SplashHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = (SplashActivity) activityRef.get();
            // a splash the user has left starts no next screen
            if (activity != null && !activity.isFinishing()) {
                activity.navigateByMessage(msg);
            }
        }
    }

}
