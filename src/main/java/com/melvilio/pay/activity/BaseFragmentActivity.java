package com.melvilio.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.melvilio.util.ActivityManager;

public class BaseFragmentActivity extends FragmentActivity {
	
	protected MApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MApplication)getApplication();
		ActivityManager.getInstance().addActivity(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// While MApplication.locked is true, every start of this activity shows the lock screen.
		if (MApplication.locked) {
			this.application.showLockScreen();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().removeActivity(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each touch checks the lock timeout before the event is dispatched.
		this.application.checkLockTimeout();
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * The generated X_ classes implement HasViews, whose findViewById(int) returns View; since SDK 26
	 * Activity's is generic, so this non-generic override is what implements it.
	 */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}
}
