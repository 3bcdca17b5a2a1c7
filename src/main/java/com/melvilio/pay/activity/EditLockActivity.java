/*
 * Sets a gesture lock by asking for the same pattern twice. The first valid drawing is kept and
 * shown on the indicator. A matching second one stores HashUtil.hash of it under a
 * username-suffixed key and closes the screen, while a mismatch starts over. When no lock was set
 * before, the flag is also saved and MainActivity is started.
 */
package com.melvilio.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvilio.pay.R;
import com.melvilio.util.HashUtil;
import com.melvilio.util.PrefsUtil;
import com.melvilio.util.weight.gesturelock.GestureLockListener;
import com.melvilio.util.weight.gesturelock.GestureLockView;
import com.melvilio.util.weight.gesturelock.LockIndicator;

public class EditLockActivity extends BaseActivity {
	private TextView tipText;
	private FrameLayout gestureContainer;
	private GestureLockView gestureView;
	private LockIndicator lockIndicator;

	/**
	 * Read once in onCreate; false means first-time setup, which after saving also sets the flag
	 * and opens the main screen.
	 */
	private boolean lockKeySet;

	/**
	 * Together with firstInputCode, tracks the two-step entry: true while waiting for the first
	 * drawing, false while waiting for the confirming one.
	 */
	private boolean firstInput = true;
	private String firstInputCode = null;

	private View returnLayout;
	private TextView headerTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editlock);

		this.lockKeySet = PrefsUtil.getBoolean(this,
				"isLockKeySet"
						+ PrefsUtil.getString(this.application, "username"));

		// Clears MApplication.locked and cancels the lock timer on entry.
		MApplication.locked = false;
		MApplication.cancelLockTimer();
		this.setupViews();
	}

	private void setupViews() {
		tipText = (TextView) findViewById(R.id.text_tip);
		gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		lockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);

		returnLayout = findViewById(R.id.include_return_id);
		headerTitle = (TextView) findViewById(R.id.include_header_content_tv);
		
		returnLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		headerTitle.setText(getResources().getString(R.string.title_activity_edit_lock));

		// Built with false and an empty key, unlike ConfirmLockActivity's true and stored key;
		// only onPatternComplete does work here.
		gestureView = new GestureLockView(this, false, "",
				new GestureLockListener.Callback() {

					@Override
					public void onPatternComplete(String inputCode) {
						// Codes shorter than 4 are rejected without changing step, so a too-short
						// second drawing keeps the stored first one.
						if (!isValidInput(inputCode)) {
							tipText.setText(Html
									.fromHtml("<font color='#c70c1e'>最少链接4个点, 请重新输入</font>"));
							gestureView.resetAfter(0L);
						} else {
							if (firstInput) {
								firstInputCode = inputCode;

								showInputPath(inputCode);
								gestureView.resetAfter(0L);
								firstInput = false;
								tipText.setText(Html
										.fromHtml("<font color='#ffffff'>再次设置解锁图案</font>"));
							} else {
								// Example: a first code X is kept; drawing X again saves it, while
								// a different code Y sets firstInput back to true and clears the
								// indicator, so the next drawing becomes a new first one.
								if (inputCode.equals(firstInputCode)) {
									Toast.makeText(EditLockActivity.this, "设置成功",
											Toast.LENGTH_SHORT).show();
									gestureView.resetAfter(0L);
									PrefsUtil.putString(
											EditLockActivity.this.application,
											"lockkey"
													+ PrefsUtil
															.getString(
																	EditLockActivity.this.application,
																	"username"),
											HashUtil.hash(inputCode));

									if(!lockKeySet){
										PrefsUtil.putBoolean(
												EditLockActivity.this.application,
												"isLockKeySet"
														+ PrefsUtil.getString(
																EditLockActivity.this.application,
																"username"), true);
										startActivity(new Intent(EditLockActivity.this.application,
												MainActivity.class));
										
									}
									// Called whether or not MainActivity was started, just before
									// the screen closes.
									EditLockActivity.this.application.markInactive();
									EditLockActivity.this.finish();
								} else {
									firstInput = true;
									showInputPath("");
									tipText.setText(Html
											.fromHtml("<font color='#c70c1e'>与上一次绘制不一致，请重新绘制</font>"));
									Animation shakeAnimation = AnimationUtils
											.loadAnimation(
													EditLockActivity.this,
													R.anim.gesturelock_shake);
									tipText.startAnimation(shakeAnimation);
									gestureView.resetAfter(1000L);
								}
							}
						}
					}

					@Override
					public void onPatternCorrect() {
					}

					@Override
					public void onPatternWrong() {
					}
				});

		gestureView.setParentView(gestureContainer);
		showInputPath("");
	}

	private void showInputPath(String inputCode) {
		lockIndicator.setPath(inputCode);
	}

	private boolean isValidInput(String inputPassword) {
		return !TextUtils.isEmpty(inputPassword) && inputPassword.length() >= 4;
	}

	/**
	 * Only forwards the event; this class extends BaseActivity, so unlike BaseLockActivity no
	 * lock-timeout check runs on touches here.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
}
