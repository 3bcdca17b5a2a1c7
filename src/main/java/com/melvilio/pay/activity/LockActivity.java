/*
 * Gesture-pattern lock screen that checks the pattern stored for the saved username and allows
 * three attempts. initViews reads that key. With no key it finishes at once; otherwise it builds a
 * GestureLockView whose callbacks route to onUnlockSuccess and onUnlockError. On the last failed
 * try the screen logs out, clears the stored key and its flag, and opens login. remainingTries and
 * isVisible are static fields that other code can read. onDestroy clears isVisible and, after a
 * successful unlock only, calls application.markInactive.
 */
package com.melvilio.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.pay.support.ToastUtil;
import com.melvilio.util.ActivityManager;
import com.melvilio.util.PrefsUtil;
import com.melvilio.util.StringUtil;
import com.melvilio.util.TimeUtil;
import com.melvilio.util.weight.gesturelock.GestureLockListener;
import com.melvilio.util.weight.gesturelock.GestureLockView;

public class LockActivity extends BaseActivity {
    /**
     * Static, so the count is visible beyond this instance. onCreate and a successful unlock both
     * reset it to 3.
     */
    public static int remainingTries = 3;
    public static boolean isVisible = false;

    private TextView tipText;
    private FrameLayout gestureContainer;
    private GestureLockView gestureLock;
    private boolean unlocked;
    private long lastBackTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature and fullscreen flags are set before setContentView, since
        // requestWindowFeature must precede adding content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_lock);

        remainingTries = 3;

        initViews();
        isVisible = true;
        MApplication.cancelLockTimer();
    }

    private void initViews() {
        tipText = (TextView) findViewById(R.id.text_tip);
        gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);

        String key = getLockKey();

        // With no stored pattern there is nothing to check, so the screen closes. unlocked stays
        // false, so onDestroy skips markInactive.
        if (StringUtil.isEmpty(key)) {
            finish();
        } else {

            gestureLock = new GestureLockView(this, true, key, new GestureLockListener.Callback() {

                @Override
                public void onPatternComplete(String code) {
                }

                @Override
                public void onPatternCorrect() {
                    onUnlockSuccess();
                }

                @Override
                public void onPatternWrong() {
                    onUnlockError();
                }
            });

            gestureLock.setParentView(gestureContainer);
        }
    }

    private void onUnlockSuccess() {

        remainingTries = 3;
        gestureLock.resetAfter(0);
        unlocked = true;
        finish();
    }

    private void onUnlockError() {
        // Example: starting at 3, the first two errors leave 2 and then 1, showing the count with
        // a shake. The third error reaches 0 and takes the lockout branch.
        remainingTries--;
        if (remainingTries > 0) {
            gestureLock.resetAfter(1000);
            tipText.setText(Html.fromHtml("<font color='#c70c1e'>密码错误，还可以再输入" + remainingTries + "次</font>"));
            Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.gesturelock_shake);
            tipText.startAnimation(shakeAnimation);
        } else {
            gestureLock.resetAfter(100);
            SessionManager.logout();
            // Clears both the pattern and its set flag for the saved username. LoginActivity
            // checks that flag and sends the user through pattern setup again on the next login.
            PrefsUtil.putString(MApplication.getInstance(),"lockkey" + PrefsUtil.getString(MApplication.getInstance(),"username"), null);
            PrefsUtil.putBoolean(MApplication.getInstance(),"isLockKeySet" + PrefsUtil.getString(MApplication.getInstance(),"username"), false);
            ToastUtil.showToastForDuration(application, R.string.lock_failed_toomany, Toast.LENGTH_LONG);
            startActivity(new Intent(this, LoginActivity_.class));
            finish();
        }
    }

    public String getLockKey() {
        // The key is "lockkey" plus the saved username, the same key onUnlockError clears.
        return PrefsUtil.getString(this, "lockkey" + PrefsUtil.getString(this, "username"));
    }

    @Override
    protected void onDestroy() {
        isVisible = false;
        if (unlocked) {
            application.markInactive();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        final long now = TimeUtil.currentTimeMillis();
        // A press more than 3000 ms after the last one only arms the exit and shows a hint; a
        // second press within 3000 ms exits the app. lastBackTime starts at 0, so the first press
        // always only arms.
        if (now - lastBackTime > 3000) {
            lastBackTime = now;
            ToastUtil.showText(this, "再按一次退出");
        } else {
            ActivityManager.getInstance().exitApp();
        }
    }
}
