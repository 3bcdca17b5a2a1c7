package com.melvilio.pay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.melvilio.util.ActivityManager;

/**
 * Registers every activity with ActivityManager on create and removes it on destroy.
 */
public class BaseActivity extends Activity {

	protected MApplication application;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This cast requires the application class to be MApplication.
		application =(MApplication)getApplication();
		ActivityManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().removeActivity(this);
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
