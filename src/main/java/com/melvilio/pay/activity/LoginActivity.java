/*
 * Phone-number login screen. The fields are pre-filled from saved preferences, and the login
 * button is enabled only while both fields are non-empty. login validates the phone number,
 * reports a statistic and calls ApiClient.login. On status code 0 the session is saved. The user
 * then goes to pattern setup if no lock key is flagged for the saved username, or to the main
 * screen otherwise. Text-change handlers keep the clear buttons and the login button in step, and
 * the register and forgotten-password links open their screens.
 */
package com.melvilio.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.model.LoginInfo;
import com.melvilio.pay.model.ResponseInfo;
import com.melvilio.pay.network.ApiClient;
import com.melvilio.pay.network.ErrorToastHandler;
import com.melvilio.pay.support.AmountUtil;
import com.melvilio.pay.support.LoadingDialog;
import com.melvilio.pay.support.ResponseParser;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.pay.support.StatisticsReporter;
import com.melvilio.pay.support.ToastUtil;
import com.melvilio.util.PrefsUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    @ViewById(R.id.edt_username)
    EditText usernameEdit;

    @ViewById(R.id.edt_password)
    EditText passwordEdit;

    @ViewById(R.id.btn_clear_username)
    View clearUsername;

    @ViewById(R.id.btn_clear_password)
    View clearPassword;

    @ViewById(R.id.btn_login)
    Button loginButton;

    @ViewById(R.id.tv_login_register)
    TextView registerText;

    @ViewById(R.id.tv_login_forget)
    TextView forgetText;

    /**
     * Copies of the field text. validateInput refreshes them just before the request, so the
     * success callback saves the same values that were sent.
     */
    String username;
    String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void initViews() {
        username = PrefsUtil.getString(this, "username");
        password = PrefsUtil.getString(this, "password");
        usernameEdit.setText(username);
        passwordEdit.setText(password);
        // Switches to a phone keyboard without replacing the field's key listener.
        usernameEdit.setRawInputType(InputType.TYPE_CLASS_PHONE);
    }

    @Click(R.id.btn_login)
    void login() {
        // Invalid phone input shows a toast and sends nothing. The password is not checked here,
        // so an empty password relies on the button being disabled.
        if (validateInput()) {
            StatisticsReporter.report(username, 2);
            ApiClient.login(username, password, new ErrorToastHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String body) {
                    LoadingDialog.dismiss();
                    ResponseInfo<LoginInfo> response = ResponseParser.parseLoginResponse(body);
                    if (response.statusCode == 0) {
                        SessionManager.saveLogin(response, username, password);
                        // The key is "isLockKeySet" plus the username read from preferences. A
                        // missing or false flag sends the user to pattern setup, which is the flag
                        // LockActivity clears on lockout.
                        if (!PrefsUtil.getBoolean(LoginActivity.this,"isLockKeySet" + PrefsUtil.getString(application,"username"))) {
                            startActivity(new Intent(LoginActivity.this, EditLockActivity.class));
                        } else {
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        }
                        finish();
                    } else {
                        // A non-zero status shows the server's message and leaves the screen open
                        // with the fields as typed.
                        ToastUtil.showText(LoginActivity.this, response.message);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
                    // Only closes the dialog. The fields keep their text for another try.
                    LoadingDialog.dismiss();
                }
            });
            // The dialog is shown after the request call returns, and both callbacks dismiss it.
            LoadingDialog.showResourceMessage(this, R.string.login_logining);
        }
    }

    boolean validateInput() {
        username = usernameEdit.getText().toString();
        password = passwordEdit.getText().toString();
        boolean isValidate = true;
        if (!AmountUtil.isValidPhone(username)) {
            ToastUtil.showToast(this, R.string.login_phonenumber_input_error_msg);
            isValidate = false;
        }
        return isValidate;
    }

    @TextChange(R.id.edt_username)
    void onUsernameChanged() {
        // An empty field makes its clear button INVISIBLE, not GONE, so it keeps its space and the
        // layout does not shift.
        int visibility = usernameEdit.getText().length() == 0 ? View.INVISIBLE : View.VISIBLE;
        clearUsername.setVisibility(visibility);
        updateLoginButton();
    }

    @TextChange(R.id.edt_password)
    void onPasswordChanged() {
        int visibility = passwordEdit.getText().length() == 0 ? View.INVISIBLE : View.VISIBLE;
        clearPassword.setVisibility(visibility);
        updateLoginButton();
    }

    private void updateLoginButton() {
        // Enabled only when both fields have at least one character. The text colour follows the
        // same flag.
        boolean mBtnLoginEnabled = usernameEdit.getText().length() != 0 && passwordEdit.getText().length() != 0;
        loginButton.setEnabled(mBtnLoginEnabled);
        loginButton.setTextColor(getResources().getColor(mBtnLoginEnabled ? R.color.btn_login_text_enabled : R.color.btn_login_text_disabled));
    }

    @Click(R.id.btn_clear_username)
    void onClearUsername() {
        usernameEdit.setText("");
    }

    @Click(R.id.btn_clear_password)
    void onClearPassword() {
        passwordEdit.setText("");
    }

    @Click(R.id.tv_login_register)
    void onRegisterClick(){
        startActivity(new Intent(this, RegisterActivity_.class));
    }

    @Click(R.id.tv_login_forget)
    void onForgetClick(){
        ResetPwdStep1Activity_.intentBuilder(this).setEntrance(1).start();
    }
}
