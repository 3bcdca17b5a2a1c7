/*
 * Shows account details from the stored login info and routes to the related-account, password
 * change, password reset and gesture-lock screens. Sign-out goes through a custom confirm dialog.
 * Confirming reports a statistic, sends the logout request and shows a loading dialog that the
 * response handler dismisses, and only a zero status code clears the session and opens the login
 * screen.
 */
package com.melvilio.pay.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.network.ApiClient;
import com.melvilio.pay.network.HttpResponseHandler;
import com.melvilio.pay.support.LoadingDialog;
import com.melvilio.pay.support.ResponseParser;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.pay.support.StatisticsReporter;
import com.melvilio.pay.model.LoginInfo;
import com.melvilio.pay.model.ResponseInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.activity_account)
public class AccountActivity extends BaseLockActivity {

	@ViewById(R.id.tv_company)
	TextView companyView;
	@ViewById(R.id.tv_accountAdmin)
	TextView accountAdminView;
	@ViewById(R.id.tv_mobileNumber)
	TextView mobileNumberView;
	@ViewById(R.id.include_header_content_tv)
	TextView headerTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@AfterViews
	void setupViews() {
		headerTitle.setText(getResources().getString(R.string.account));
		LoginInfo loginInfo = SessionManager.getLoginInfo();
		// With no stored login info, the three text views keep whatever text the layout gives
		// them.
		if (loginInfo != null) {
			companyView.setText(loginInfo.company);
			accountAdminView.setText(loginInfo.amountAdmin);
			mobileNumberView.setText(loginInfo.mobilenumber);
		}
	}

	@Click(R.id.include_return_id)
	void onReturnClick() {
		finish();
	}

	@Click(R.id.btn_related_account)
	void onRelatedAccountClick() {
		startActivity(new Intent(this, RelatedAccountActivity_.class));
	}

	@Click(R.id.btn_change_pwd)
	void onChangePwdClick() {
		startActivity(new Intent(this, ChangeLoginPwdActivity_.class));
	}

	@Click(R.id.btn_reset_pwd)
	void onResetPwdClick() {

		// Uses the builder from ResetPwdStep1Activity_ instead of a plain Intent, so the entrance
		// value is passed along with the start.
		ResetPwdStep1Activity_.intentBuilder(this).setEntrance(2).start();
	}

	@Click(R.id.btn_editLock)
	void onConfirmLockClick() {
		// Starts the plain class, not a suffixed subclass, since ConfirmLockActivity sets its own
		// content view and finds its views itself.
		startActivity(new Intent(this, ConfirmLockActivity.class));
	}

	@Click(R.id.btn_signout)
	void onLogoutClick() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// Shown before the window content is replaced because AlertDialog installs its default
		// layout when it is first shown, which would override a view set earlier.
		dialog.show();
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_choose_no_title, null);
		Window window = dialog.getWindow();
		window.setContentView(view);
		TextView tvMessage = (TextView) view.findViewById(R.id.message);
		Button btnEnter = (Button) view.findViewById(R.id.positiveButton);
		Button btnCancel = (Button) view.findViewById(R.id.negativeButton);
		tvMessage.setText("确认退出款道？");
		btnEnter.setText("退出");
		btnEnter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				logout();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private void logout() {
		StatisticsReporter.report(SessionManager.getLoginKey(), 12);
		ApiClient.logout(new HttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				LoadingDialog.dismiss();
				ResponseInfo<LoginInfo> responseInfo = ResponseParser
						.parseLoginResponse(responseString);
				// A nonzero status leaves the session and this screen as they are, with no message
				// shown.
				if (responseInfo.statusCode == 0) {
					SessionManager.logout();
					startActivity(new Intent(AccountActivity.this,
							LoginActivity_.class));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				LoadingDialog.dismiss();
			}

		});

		// Shown after the request is queued; both handler callbacks dismiss it, so it closes
		// whether the logout succeeds or fails.
		LoadingDialog.showResourceMessage(this, R.string.logouting);
	}

}
