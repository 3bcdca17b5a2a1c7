/*
 * Second step of recovering a password. The user enters a new password twice, and it is sent with
 * either the phone number or the login key, plus the code received from step one. An entrance of 1
 * selects the login-password texts and endpoint, keyed by mobile number. Any other value selects
 * the payment-password texts and endpoint, keyed by the session login key. After the local checks,
 * the request runs while a loading dialog is shown. A zero status code toasts success and closes
 * the screen; any other status toasts the server's message.
 */
package com.melvilio.pay.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.model.ResponseInfo;
import com.melvilio.pay.network.ApiClient;
import com.melvilio.pay.network.ErrorToastHandler;
import com.melvilio.pay.support.AmountUtil;
import com.melvilio.pay.support.LoadingDialog;
import com.melvilio.pay.support.ResponseParser;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.pay.support.ToastUtil;
import com.melvilio.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.activity_reset_pwd_step2)
public class ResetPwdStep2Activity extends BaseActivity {

    //1:找回登录密码，其他：找回支付密码
    @Extra("entrance")
    int entrance;

    @Extra("phoneNumber")
    String phoneNumber;

    /**
     * Holds the code from step one's verification reply, which is sent back unchanged with the new
     * password.
     */
    @Extra("captcha")
    String captcha;

    @ViewById(R.id.iv_include_return)
    ImageView closeView;

    @ViewById(R.id.include_header_content_tv)
    TextView titleTextView;

    @ViewById(R.id.edt_new_password)
    EditText newPwdEdit;

    @ViewById(R.id.edt_confirm_new_password)
    EditText confirmPwdEdit;

    /**
     * Chosen in setupViews from entrance, and submit posts to it. setupViews must therefore run
     * before any submit.
     */
    String submitUrl;
    String newPwd, confirmPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void setupViews() {
        if (entrance == 1) {
            titleTextView.setText(getResources().getString(R.string.title_activity_reset_login_pwd));
            newPwdEdit.setHint("请输入新的登录密码");
            confirmPwdEdit.setHint("请再次输入新的登录密码");
            submitUrl = "https://service.example/User/FindPassWord";
        } else {
            titleTextView.setText(getResources().getString(R.string.title_activity_reset_pay_pwd));
            newPwdEdit.setHint("请输入新的支付密码");
            confirmPwdEdit.setHint("请再次输入新的支付密码");
            submitUrl = "https://service.example/User/ResetPayPassWord";
        }
        closeView.setBackgroundResource(R.drawable.ic_close);
    }

    @Click(R.id.btn_submit)
    void submit() {
        if (!validatePasswords()) {
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        // In the login-password case the phone number identifies the user. Otherwise the current
        // session's login key is used instead, and phoneNumber is not sent.
        if (entrance == 1) {
            map.put("mobileNumber", phoneNumber);
        } else {
            map.put("loginKey", SessionManager.getLoginKey());
        }
        map.put("captcha", captcha);
        map.put("pwd", newPwd);
        ApiClient.postRequest(submitUrl, ApiClient.toJson(map), new ErrorToastHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LoadingDialog.dismiss();
                ResponseInfo<Object> responseInfo = ResponseParser.parseObjectResponse(responseString);
                if (responseInfo.statusCode == 0) {
                    ToastUtil.showToast(ResetPwdStep2Activity.this, R.string.reset_password_success);
                    // Closes only this step; step one already finished itself before opening this
                    // screen.
                    ResetPwdStep2Activity.this.finish();
                } else {
                    ToastUtil.showText(ResetPwdStep2Activity.this, responseInfo.message);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LoadingDialog.dismiss();
            }
        });
        // As in step one, the dialog is shown right after posting and both callbacks dismiss it.
        LoadingDialog.showLoading(this);
    }

    private boolean validatePasswords() {
        newPwd = newPwdEdit.getText().toString();
        confirmPwd = confirmPwdEdit.getText().toString();
        // Equality is checked before format. For example, "abc123" and "abc124" show the mismatch
        // toast, and isValidPassword is never called. The format is judged only when both entries
        // match.
        if (!StringUtil.isEqual(newPwd, confirmPwd)) {
            ToastUtil.showToast(this, R.string.password_not_same);
            return false;
        } else if (!AmountUtil.isValidPassword(newPwd)) {
            ToastUtil.showToast(this, R.string.password_format_invalid_msg);
            return false;
        }
        return true;
    }

    @Click(R.id.include_return_id)
    void onBackClicked() {
        finish();
    }

}
