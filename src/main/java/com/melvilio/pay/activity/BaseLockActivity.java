/*
 * Locks every subclass: each start shows the lock screen while MApplication.locked is set, and
 * each touch first runs the lock-timeout check.
 */
package com.melvilio.pay.activity;

import android.view.MotionEvent;

public class BaseLockActivity extends BaseActivity {

	@Override
	protected void onStart() {
		super.onStart();

		if (MApplication.locked) {
			this.application.showLockScreen();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		this.application.checkLockTimeout();
		return super.dispatchTouchEvent(ev);
	}

}
