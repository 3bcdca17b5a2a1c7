/*
 * Shows a fixed about screen: once its views are bound it makes the header's return row visible
 * and sets the title, and a tap on that row closes the activity.
 */
package com.melvilio.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvilio.pay.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_about)
public class AboutActivity extends BaseLockActivity {
	
	@ViewById(R.id.include_return_id)
	LinearLayout returnLayout;
	@ViewById(R.id.include_header_content_tv)
	TextView headerTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@AfterViews
	void setupViews() {
		returnLayout.setVisibility(View.VISIBLE);
		headerTitle.setText("关于");
	}
	
	/**
	 * Bound to the return row made visible in setupViews; finishing returns to the previous
	 * activity in the back stack.
	 */
	@Click(R.id.include_return_id)
	void onReturnClick() {
		finish();
	}
}
