/*
 * Lets a signed-in user change the login password. The submit button is enabled only while all
 * three fields hold text. On submit, validateInput copies the fields into the string members and
 * checks them, and only then are the login key and the old and new passwords sent, with a loading
 * dialog that the handler dismisses on either outcome.
 */
package com.melvilio.pay.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.network.ApiClient;
import com.melvilio.pay.network.ErrorToastHandler;
import com.melvilio.pay.support.AmountUtil;
import com.melvilio.pay.support.LoadingDialog;
import com.melvilio.pay.support.ResponseParser;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.pay.support.ToastUtil;
import com.melvilio.pay.model.LoginInfo;
import com.melvilio.pay.model.ResponseInfo;
import com.melvilio.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.activity_change_login_pwd)
public class ChangeLoginPwdActivity extends BaseLockActivity {

	@ViewById(R.id.edt_old_password)
	EditText oldPasswordEdit;
	@ViewById(R.id.edt_new_password)
	EditText newPasswordEdit;
	@ViewById(R.id.edt_confirm_new_password)
	EditText confirmPasswordEdit;
	@ViewById(R.id.btn_submit)
	Button submitButton;
	@ViewById(R.id.include_header_content_tv)
	TextView headerTitle;
	
	/**
	 * Filled by validateInput on each submit and read right after by onSubmitClick to build the
	 * request; confirmPassword is used only for the match check.
	 */
	String oldPassword;
	String newPassword;
	String confirmPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@AfterViews
	void setupViews() {
		headerTitle.setText(getResources().getString(R.string.title_activity_change_login_pwd));
	}

	@Click(R.id.btn_submit)
	void onSubmitClick() {
		if (validateInput()) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("loginKey", SessionManager.getLoginKey());
			params.put("oldPwd", oldPassword);
			params.put("newPwd", newPassword);
			ApiClient.postRequest("https://app.example/User/ChangePassWord",
					ApiClient.toJson(params), new ErrorToastHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							LoadingDialog.dismiss();
							ResponseInfo<LoginInfo> responseInfo = ResponseParser.parseLoginResponse(responseString);
							// Status 0 shows the success toast and closes the screen; any other
							// status shows the server's message and keeps the entered text for
							// another try.
							if (responseInfo.statusCode == 0) {
								ToastUtil.showToast(ChangeLoginPwdActivity.this, R.string.password_change_success);
								finish();
							}else{
								ToastUtil.showText(ChangeLoginPwdActivity.this, responseInfo.message);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							LoadingDialog.dismiss();

						}
					});
			LoadingDialog.showLoading(this);
		}
	}

	/**
	 * Checks the match first and the format second, so at most one toast appears: new "abc1" with
	 * confirm "abc2" gives password_not_same without any format check. The old password is not
	 * checked here; the submit button already needs it to be non-empty.
	 */
	boolean validateInput() {
		boolean valid = false;
		oldPassword = oldPasswordEdit.getText().toString();
		newPassword = newPasswordEdit.getText().toString();
		confirmPassword = confirmPasswordEdit.getText().toString();
		if (StringUtil.isEqual(newPassword, confirmPassword)) {
			if (AmountUtil.isValidPassword(newPassword)) {
				valid = true;
			} else {
				ToastUtil.showToast(this, R.string.password_format_invalid_msg);
			}
		} else {
			ToastUtil.showToast(this, R.string.password_not_same);
		}
		return valid;
	}

	@TextChange(R.id.edt_old_password)
	void onOldPasswordChanged() {
		updateSubmitState();
	}

	@TextChange(R.id.edt_new_password)
	void onNewPasswordChanged() {
		updateSubmitState();
	}

	@TextChange(R.id.edt_confirm_new_password)
	void onConfirmPasswordChanged() {
		updateSubmitState();
	}

	/**
	 * Enabled only if none of the three fields is empty: typing into the last empty field enables
	 * it, clearing any field disables it, and the text color follows the same flag.
	 */
	private void updateSubmitState() {
		boolean mBtnSubmitEnabled;
		if (oldPasswordEdit.getText().length() == 0
				|| newPasswordEdit.getText().length() == 0
				|| confirmPasswordEdit.getText().length() == 0) {
			mBtnSubmitEnabled = false;
		} else {
			mBtnSubmitEnabled = true;
		}
		submitButton.setEnabled(mBtnSubmitEnabled);
		submitButton.setTextColor(getResources().getColor(
				mBtnSubmitEnabled ? R.color.btn_login_text_enabled
						: R.color.btn_login_text_disabled));
	}

	@Click(R.id.include_return_id)
	void onReturnClick() {
		finish();
	}
}
