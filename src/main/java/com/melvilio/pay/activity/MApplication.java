/*
 * Builds process-wide state when the process starts and runs an inactivity lock. onCreate fills
 * the static appInfo from device, package, screen and network helpers, loads configInfo from
 * preferences, and prepares the intent used by startImService and stopImService. The lock uses
 * static flags: markInactive clears locked and starts a one-shot timer. Each later
 * checkLockTimeout call made within the timeout restarts that timer. When the timer fires, the
 * handler sets locked and opens LockActivity if AppUtil.isLockRequired agrees. Other screens read
 * locked, and MainActivity also sets it.
 */
package com.melvilio.pay.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.melvilio.pay.model.AppInfo;
import com.melvilio.pay.model.ConfigurationInfo;
import com.melvilio.pay.service.IMService;
import com.melvilio.pay.support.JsonParser;
import com.melvilio.util.AppBootstrap;
import com.melvilio.util.AppUtil;
import com.melvilio.util.LogUtil;
import com.melvilio.util.NetworkUtil;
import com.melvilio.util.PhoneUtil;
import com.melvilio.util.PrefsUtil;
import com.melvilio.util.ScreenUtil;
import com.melvilio.util.StringUtil;
import com.melvilio.util.http.HttpHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Application<br/>
 */
public class MApplication extends Application {

    // 上一次应用进入后台时记录的时间, 为0时表示尚未开始计时
    private long lastActiveTime = 0L;

    // 上锁时间, 毫秒
    private final int lockTimeoutMillis = 5 * 60 * 1000;

    // 应用安装信息
    public static AppInfo appInfo;

    // 应用配置信息
    public static ConfigurationInfo configInfo;

    // 上锁标记
    public static boolean locked = true;

    /**
     * Set in onCreate, so getInstance returns null before the Application has been created.
     */
    private static MApplication instance;

    /**
     * Timer, task and scheduled flag are rebuilt together. cancelLockTimer clears all three, and
     * scheduleLockTimer recreates only those that are null, because a cancelled java.util.Timer or
     * TimerTask cannot be scheduled again.
     */
    private static Timer lockTimer;

    private static TimerTask lockTimerTask;

    private static boolean lockTimerScheduled;

    private Intent imServiceIntent;

    @Override
    public void onCreate() {
        super.onCreate();

		LogUtil.logError(MApplication.class,"onCreate Application");


        instance = this;

        initAppInfo();

        initConfigInfo();

        AppBootstrap.init(this);

        HttpHelper.configure(this);

        initImServiceIntent();

        AppUtil.init();

    }

    private void initAppInfo() {

        appInfo = new AppInfo();

        // 手机设备标识码
        appInfo.imei = PhoneUtil.getDeviceId(this);
        // 手机SIM IMSI号
        appInfo.imsi = PhoneUtil.getSubscriberId(this);
        // 手机号码
        appInfo.phoneNumber = PhoneUtil.getLine1Number(this);
        // 系统版本号
        appInfo.osVersion = PhoneUtil.getSystemVersion();


        // 应用版本
        appInfo.appVersionName = AppUtil.getVersionName(this);
        // 应用编码
        appInfo.appVersionCode = AppUtil.getVersionCode(this);

        // 首次安装时间
        appInfo.firstInstallTime = AppUtil.getFirstInstallTime();
        // 首次开启时间
        appInfo.firstOpenTime = AppUtil.getFirstOpenTime();

        // 屏幕分辨率
        int[] result = ScreenUtil.getScreenSize(getApplicationContext());

        // 获取屏幕的宽度
        appInfo.screenWidth = result[0];
        // 获取屏幕的高度
        appInfo.screenHeight = result[1];
        // 分发渠道
        appInfo.channelId = AppUtil.getChannelId();

        // 当前网络模式
        appInfo.networkModel = NetworkUtil.getNetworkType(getApplicationContext());

        // 手机运营商
        appInfo.networkOperators = NetworkUtil.getOperatorType(getApplicationContext()).getLabel();

    }

    private void initConfigInfo() {
        // 加载应用配置信息
        String jsonString = PrefsUtil.getString(this, "ConfigurationInfo");
        // A missing or empty saved string gives a default ConfigurationInfo; otherwise configInfo
        // holds whatever JsonParser returns for the saved JSON.
        if (StringUtil.isEmpty(jsonString)) {
            configInfo = new ConfigurationInfo();
        } else {
            configInfo = JsonParser.parseConfigurationInfo(jsonString);
        }
    }

    private void initImServiceIntent() {
        imServiceIntent = new Intent(this, IMService.class);
    }

    public static MApplication getInstance() {
        return instance;
    }


    public void showLockScreen() {
        // The isVisible check keeps repeated firings or callers from stacking a second
        // LockActivity; the flag is set right after the start below.
        if (AppUtil.isLockRequired(this) && !LockActivity.isVisible) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), LockActivity.class);
            // NEW_TASK is required here because the activity is started from the application
            // context rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            LockActivity.isVisible = true;
        }
    }

    /**
     * Clearing lastActiveTime makes checkLockTimeout take its first branch, so the countdown of 5
     * * 60 * 1000 = 300000 ms starts fresh from now.
     */
    public void markInactive() {
        lastActiveTime = 0L;
        locked = false;
        checkLockTimeout();
    }

    public void checkLockTimeout() {
        // Does nothing while locked, so calls made between the lock firing and the next
        // markInactive are ignored.
        if (!locked) {
            long currentTime = System.currentTimeMillis();
            if (lastActiveTime == 0L) {
                // 更新时间, 开始计时
                lastActiveTime = currentTime;
                scheduleLockTimer();
            } else {
                // Example: countdown started at t=0 and a call comes at t=60000. Since 60000 <
                // 300000, the timer is replaced and now fires at t=360000. A call 300000 ms or
                // more after the previous one leaves the timer as it is but still moves
                // lastActiveTime.
                if (currentTime - lastActiveTime < lockTimeoutMillis) {
                    // 未超过上锁等待时间, 刷新定时器
                    cancelLockTimer();
                    scheduleLockTimer();
                }
                // 覆盖上一次应用进入后台时间, 下次定时器计时以本次时间为准
                lastActiveTime = currentTime;
            }
        }
    }

    private void scheduleLockTimer() {
        if (lockTimer == null) {
            lockTimer = new Timer();
        }
        if (lockTimerTask == null) {
            lockTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Posting to lockHandler runs the locking and the LockActivity start on the
                    // main thread, where the Application and so the handler are created. cancel()
                    // then makes the periodic schedule fire only once.
                    lockHandler.sendEmptyMessage(0);
                    cancel();
                }
            };
        }
        if (!lockTimerScheduled) {
            lockTimer.schedule(lockTimerTask, lockTimeoutMillis, lockTimeoutMillis);
            lockTimerScheduled = true;
        }
    }

    public static void cancelLockTimer() {
        if (lockTimer != null) {
            lockTimer.cancel();
            lockTimer = null;
        }
        if (lockTimerTask != null) {
            lockTimerTask.cancel();
            lockTimerTask = null;
        }
        lockTimerScheduled = false;
    }

    private Handler lockHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Setting locked to true stops checkLockTimeout from restarting the countdown
            // until markInactive is called again.
            locked = true;
            showLockScreen();
        }
    };

    public void startImService() {
        startService(imServiceIntent);
    }

    public void stopImService() {
        stopService(imServiceIntent);
    }

}
