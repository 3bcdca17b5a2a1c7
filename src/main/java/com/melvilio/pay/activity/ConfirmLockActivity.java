/*
 * Asks for the stored gesture before the lock can be edited. With no stored key it goes straight
 * to EditLockActivity; otherwise a GestureLockView checks each drawing against the key and reports
 * it as correct or wrong. A correct drawing opens EditLockActivity, and three wrong ones in a row
 * log out, clear the user's lock preferences and open the login screen.
 */
package com.melvilio.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.pay.support.ToastUtil;
import com.melvilio.util.PrefsUtil;
import com.melvilio.util.StringUtil;
import com.melvilio.util.weight.gesturelock.GestureLockListener;
import com.melvilio.util.weight.gesturelock.GestureLockView;

public class ConfirmLockActivity extends BaseActivity {

	public static boolean lockEnabled = false;
	/**
	 * Static, so it is reset to 3 in onCreate and after a correct drawing; otherwise a count left
	 * by an earlier instance would carry over.
	 */
	public static int remainingTries = 3;

	private TextView tipText;
	private FrameLayout gestureContainer;
	private GestureLockView gestureView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_lock);
		ConfirmLockActivity.remainingTries = 3;
		this.setupGesture();
		MApplication.cancelLockTimer();
	}

	private void setupGesture() {
		tipText = (TextView) findViewById(R.id.text_tip);
		gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);

		String lockKey = this.getLockKey();

		// finish runs before startActivity here and in onGestureCorrect, so this screen is removed
		// and the edit screen takes its place.
		if (StringUtil.isEmpty(lockKey)) {
			this.finish();
			Intent intent = new Intent(this, EditLockActivity.class);
			startActivity(intent);
		} else {
			gestureView = new GestureLockView(this, true, lockKey,
					new GestureLockListener.Callback() {

						@Override
						public void onPatternComplete(String inputCode) {
						}

						@Override
						public void onPatternCorrect() {
							onGestureCorrect();
						}

						@Override
						public void onPatternWrong() {
							onGestureWrong();
						}
					});

			gestureView.setParentView(gestureContainer);
		}
	}

    private void onGestureCorrect() {

    	ConfirmLockActivity.remainingTries = 3;
    	gestureView.resetAfter(0L);
    	    	
    	this.finish();
    	
		Intent intent = new Intent(this, EditLockActivity.class);
		startActivity(intent);
    }
	
	private void onGestureWrong() {
		// Pre-decrement from 3: the first miss leaves 2 and shows 2, the second leaves 1, and the
		// third reaches 0 and takes the else branch.
		if (--ConfirmLockActivity.remainingTries > 0) {
			gestureView.resetAfter(1000L);

			tipText.setText(Html
					.fromHtml("<font color='#c70c1e'>密码错误，还可以再输入"
							+ ConfirmLockActivity.remainingTries + "次</font>"));
			Animation shakeAnimation = AnimationUtils.loadAnimation(this,
					R.anim.gesturelock_shake);
			tipText.startAnimation(shakeAnimation);
		} else {
			gestureView.resetAfter(100L);
			SessionManager.logout();
			// 密码错误次数达到上限,清除所有锁相关设置

			PrefsUtil.putString(MApplication.getInstance(), "lockkey"
					+ PrefsUtil.getString(MApplication.getInstance(),
							"username"), null);
			// Like the putString above, the key is suffixed with the stored username, the same
			// pattern getLockKey reads, so only the current user's lock entries change.
			PrefsUtil.putBoolean(
					MApplication.getInstance(),
					"isLockKeySet"
							+ PrefsUtil.getString(MApplication.getInstance(),
									"username"), false);
			ToastUtil.showToast(application, R.string.lock_failed_toomany);
			this.startActivity(new Intent(this, LoginActivity_.class));
			finish();
		}
	}

	public String getLockKey() {
		return PrefsUtil.getString(
				this,
				"lockkey"
						+ PrefsUtil.getString(this, "username"));
	}

	@Override
	protected void onDestroy() {
		this.application.markInactive();
		super.onDestroy();
	}

}
