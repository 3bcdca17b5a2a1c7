/*
 * Shows the user's bank card and available balance, and submits a withdrawal of an entered amount.
 * onCreate loads the layout, binds the views, sets the title and starts the card-info request,
 * then attaches the clicks. Successful network callbacks hand their UI work to a Handler by
 * posting message 21 (card info ready) or 4 (withdrawal accepted). The handler's handleMessage
 * then fills the labels or opens the success screen. The status field carries the closed-market
 * state from the card info to the submit check.
 */
package com.melvilio.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.model.BankInfo;
import com.melvilio.pay.model.ResponseInfo;
import com.melvilio.pay.network.ApiClient;
import com.melvilio.pay.network.ErrorToastHandler;
import com.melvilio.pay.support.LoadingDialog;
import com.melvilio.pay.support.ResponseParser;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.pay.support.ToastUtil;
import com.melvilio.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class RollOutActivity extends BaseLockActivity implements View.OnClickListener {
    private Handler handler;
    private TextView headerTitleView;
    private LinearLayout returnLayout;
    private ResponseInfo<BankInfo> bankInfoResponse;
    private BankInfo bankInfo;
    private TextView bankNameView, bankAccountView, availableAmountView;
    private Button submitButton;
    private EditText amountEdit, payPwdEdit;
    /**
     * Stays empty until the card info reports the closed state; submitWithdraw compares against
     * it, so the initial value lets submission proceed.
     */
    private String status = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roll_out);
        initViews();
        setupHeader();
        bindListeners();
    }

    private void initViews() {
        headerTitleView = (TextView) findViewById(R.id.include_header_content_tv);
        returnLayout = (LinearLayout) findViewById(R.id.include_return_id);
        returnLayout.setVisibility(View.VISIBLE);

        bankNameView = (TextView) findViewById(R.id.kai_hu_hang_tv);
        bankAccountView = (TextView) findViewById(R.id.yin_hang_zhang_hao_tv);
        availableAmountView = (TextView) findViewById(R.id.ke_yong_jin_e_tv);
        submitButton = (Button) findViewById(R.id.btnEnter);
        amountEdit = (EditText) findViewById(R.id.roll_out_amount_ev);
        payPwdEdit = (EditText) findViewById(R.id.pay_pwd_ev);
        // Created in onCreate on the main thread, so handleMessage runs there whichever thread the
        // HTTP callback used.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 21:
                        // Breaks long bank names onto two lines: a 16-character name becomes its
                        // first 14 characters, a newline, then the last 2.
                        if (bankInfo.bankName.length() > 15) {
                            bankInfo.bankName = bankInfo.bankName.substring(0, 14) + "\n"
                                    + bankInfo.bankName.substring(14, bankInfo.bankName.length());
                        }
                        bankNameView.setText(bankInfo.bankName);
                        bankAccountView.setText(bankInfo.bankAccount);
                        // The ¥ prefix written here is stripped again when submitWithdraw parses
                        // this label as the available amount.
                        availableAmountView.setText("¥" + bankInfo.amount);

                        // When the card info reports the closed state, the button is relabelled
                        // and disabled, and status is recorded so that submitWithdraw also
                        // refuses.
                        if (bankInfo.status.equals("闭市中")) {
                            submitButton.setText("闭市中，无法转出");
                            submitButton.setEnabled(false);
                            status = "闭市中";
                        }
                        LoadingDialog.dismiss();
                        break;
                    case 4:
                        Intent intent = new Intent();
                        intent.setClass(RollOutActivity.this, PaySuccessActivity.class);
                        intent.putExtra("form", 22);
                        startActivity(intent);
                        // Finishing removes this form from the back stack, so leaving the success
                        // screen does not land back here.
                        finish();
                        break;
                }
            }
        };

    }

    private void setupHeader() {
        headerTitleView.setText("转出");
        loadBankInfo();
    }

    private void bindListeners() {
        returnLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * 加载银行卡信息
     */
    private void loadBankInfo() {
        LoadingDialog.showLoading(this);
        Map<String, String> map = new HashMap<String, String>();
        map.put("loginKey", SessionManager.getLoginKey());
        // The request body is the login key as JSON. On statusCode 0 the data is stored in
        // bankInfo before message 21 is sent, since handleMessage reads that field.
        ApiClient.postRequest("https://app.fundsapp.example/Funds/Info", ApiClient.toJson(map), new ErrorToastHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                bankInfoResponse = ResponseParser.parseBankResponse(responseString);
                LoadingDialog.dismiss();
                if (bankInfoResponse.statusCode == 0) {
                    bankInfo = bankInfoResponse.data;
                    handler.sendEmptyMessage(21);
                } else {
                    // A non-zero status leaves bankInfo unset and the labels unfilled; only the
                    // server message is shown.
                    ToastUtil.showText(RollOutActivity.this, bankInfoResponse.message);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LoadingDialog.dismiss();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.include_return_id:
                finish();
                break;
            case R.id.btnEnter:
                submitWithdraw();
                break;
        }

    }


    /**
     * 提交转出
     */
    private void submitWithdraw() {
        String amount = amountEdit.getText().toString();
        String pwd = payPwdEdit.getText().toString();
        // The checks run in order and stop at the first failure: empty amount, then empty
        // password, then closed market, each with its own toast.
        if (StringUtil.isEmpty(amount)) {
            ToastUtil.showText(this, "请输入要转出的金额数.");
            return;
        } else if (StringUtil.isEmpty(pwd)) {
            ToastUtil.showText(this, "请输入支付密码.");
            return;

        } else if (status.equals("闭市中")) {
            ToastUtil.showTextForDuration(this, "闭市中，请在营业时间操作", 2000);
            return;
        }


        // Both values drop commas and the ¥ sign before parsing. A label of ¥1,200.50 becomes
        // 1200.5, and an entry of 1,300 becomes 1300, which is rejected as larger.
        double availableAmount = Double.parseDouble(availableAmountView.getText().toString().replace(",", "").replace("¥", ""));
        double currentAmount = Double.parseDouble(amount.replace(",", "").replace("¥", ""));
        if (currentAmount > availableAmount) {
            ToastUtil.showText(this, "转出金额不能大于可用金额.");
            return;
        }
        LoadingDialog.show(this, "正在转出,请稍等...");
        Map<String, String> map = new HashMap<String, String>();
        map.put("loginKey", SessionManager.getLoginKey());
        // The amount is sent as typed, commas included; only the local comparison uses the parsed
        // value.
        map.put("amount", amount);
        map.put("pwd", pwd);
        ApiClient.postRequest("https://app.fundsapp.example/Funds/Withdraw", ApiClient.toJson(map), new ErrorToastHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ResponseInfo<Object> resultInfo = ResponseParser.parseObjectResponse(responseString);
                LoadingDialog.dismiss();
                if (resultInfo.statusCode == 0) {
                    ToastUtil.showText(RollOutActivity.this, resultInfo.message);
                    // Both branches toast the server message; only statusCode 0 goes on to the
                    // success screen through message 4.
                    handler.sendEmptyMessage(4);
                } else {
                    ToastUtil.showText(RollOutActivity.this, resultInfo.message);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LoadingDialog.dismiss();
            }
        });
    }
}
