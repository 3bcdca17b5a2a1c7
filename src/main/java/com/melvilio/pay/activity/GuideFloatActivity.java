/*
 * Overlay screen that stores an "isGuideFloatShow" flag as soon as it is created and closes when
 * the lv view is tapped.
 */
package com.melvilio.pay.activity;

import android.os.Bundle;

import com.melvilio.pay.R;
import com.melvilio.util.PrefsUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_guide_float)
public class GuideFloatActivity extends BaseActivity
{
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The flag is written in onCreate, so it is set even if the user leaves without tapping.
		PrefsUtil.putBoolean(this, "isGuideFloatShow", true);
	}
	
	@Click(R.id.lv)
	void close()
	{
		finish();
	}
	
}
