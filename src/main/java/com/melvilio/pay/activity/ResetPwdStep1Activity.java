/*
 * First step of recovering a password. The user enters a phone number, requests an SMS code and
 * submits it for verification. The entrance extra (1 for the login password, anything else for the
 * payment password, per the field comment) only changes the title here and is passed on to step
 * two. Requesting a code starts a 60-second countdown that disables the button until the countdown
 * ends or the request fails. A verified code opens step two with the phone number and the code
 * from the server's reply, and this screen then closes.
 */
package com.melvilio.pay.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Button;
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

@EActivity(R.layout.activity_reset_pwd_step1)
public class ResetPwdStep1Activity extends BaseActivity {

    //1:找回登录密码，其他：找回支付密码
    @Extra("entrance")
    int entrance;

    @ViewById(R.id.edt_phoneNumber)
    EditText phoneEdit;

    @ViewById(R.id.edt_captcha)
    EditText captchaEdit;

    @ViewById(R.id.btn_get_captcha)
    Button sendCaptchaButton;

    @ViewById(R.id.include_header_content_tv)
    TextView titleTextView;

    @ViewById(R.id.iv_include_return)
    ImageView closeButton;

    /**
     * validatePhone and validateCaptcha fill these from the edit fields, and the requests are
     * built from them.
     */
    String phoneNumber, captcha;
    /**
     * Created in setupViews. sendCaptcha, resetCaptchaButton and onDestroy all expect it to exist.
     */
    CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void setupViews() {
        if (entrance == 1) {
            titleTextView.setText(getResources().getString(R.string.title_activity_find_login_pwd));
        } else {
            titleTextView.setText(getResources().getString(R.string.title_activity_verify_sms));
        }

        closeButton.setBackgroundResource(R.drawable.ic_close);
        // Ticks once a second for 60 seconds. onTick shows the whole seconds left, so 45300 ms
        // remaining shows 45 followed by the seconds character. Each tick also keeps the button
        // grey and disabled.
        countDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                String showTime = String.valueOf(millisUntilFinished / 1000);
                sendCaptchaButton.setText(showTime + "秒");
                sendCaptchaButton.setBackgroundColor(Color.LTGRAY);
                sendCaptchaButton.setEnabled(false);
            }

            @Override
            public void onFinish() {
                resetCaptchaButton();
            }
        };
    }

    @Click(R.id.btn_get_captcha)
    void sendCaptcha() {
        // validatePhone also stores the typed number in phoneNumber, which the request then uses.
        if (validatePhone()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("mobileNumber", phoneNumber);
            ApiClient.postRequest("https://service.example/User/SendCode", ApiClient.toJson(map), new ErrorToastHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    ResponseInfo<Object> responseInfo = ResponseParser.parseObjectResponse(responseString);
                    // The server's message is toasted whatever the status code.
                    ToastUtil.showText(ResetPwdStep1Activity.this, responseInfo.message);
                    if (responseInfo.statusCode != 0) {
                        resetCaptchaButton();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    resetCaptchaButton();
                }
            });
            // The countdown starts as soon as the request is posted, not when it succeeds. A
            // non-zero status or a network failure calls resetCaptchaButton, which cancels the
            // countdown early.
            countDownTimer.start();
        }
    }

    @Click(R.id.btn_submit)
    void verifyCaptcha() {
        // The phone is checked first, and the check stops at the first failure. So at most one
        // error toast appears, and the captcha is read only when the phone is valid.
        if (!validatePhone() || !validateCaptcha()) {
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("mobileNumber", phoneNumber);
        map.put("captcha", captcha);
        ApiClient.postRequest("https://service.example/User/VerificationCode", ApiClient.toJson(map), new ErrorToastHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LoadingDialog.dismiss();
                ResponseInfo<Object> responseInfo = ResponseParser.parseObjectResponse(responseString);
                if (responseInfo.statusCode == 0) {
                    // Step two receives the code returned in data, not the typed one.
                    ResetPwdStep2Activity_.newIntentBuilder(ResetPwdStep1Activity.this)
                            .withPhoneNumber(phoneNumber).withCaptcha(responseInfo.data.toString())
                            .withEntrance(entrance).start();
                    // Because this screen finishes here, going back from step two does not return
                    // to it.
                    ResetPwdStep1Activity.this.finish();
                } else {
                    ToastUtil.showText(ResetPwdStep1Activity.this, responseInfo.message);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LoadingDialog.dismiss();
            }
        });
        // The dialog is shown after the request is posted, and both callbacks dismiss it.
        LoadingDialog.showLoading(this);
    }

    private boolean validatePhone() {
        phoneNumber = phoneEdit.getText().toString();
        if (!AmountUtil.isValidPhone(phoneNumber)) {
            ToastUtil.showToast(this, R.string.login_phonenumber_input_error_msg);
            return false;
        }
        return true;
    }

    private boolean validateCaptcha() {
        captcha = captchaEdit.getText().toString();
        // Only emptiness is checked here; whether the code is correct is decided by the
        // verification request.
        if (StringUtil.isEmpty(captcha)) {
            ToastUtil.showToast(this, R.string.input_captcha);
            return false;
        }
        return true;
    }

    /**
     * Cancelling first stops any further onTick calls from disabling the button again after it is
     * re-enabled here.
     */
    private void resetCaptchaButton() {
        this.countDownTimer.cancel();
        this.sendCaptchaButton.setText("获取验证码");
        this.sendCaptchaButton.setEnabled(true);
        this.sendCaptchaButton.setBackgroundColor(getResources().getColor(R.color.btn_blue));
    }

    @Click(R.id.include_return_id)
    void onBackClicked() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks from updating the button once the screen is gone.
        countDownTimer.cancel();
        super.onDestroy();
    }

}
