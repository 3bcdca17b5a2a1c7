/*
 * Shows a pending payment request passed in the launching intent and lets the user pay it with a
 * password and SMS code, refuse it, or open its related orders. onCreate finds the views and reads
 * the intent, fills the fields from that payment, then wires one click handler for all clickable
 * views. Each network reply is parsed into the shared objectResponse field and a message code is
 * posted to a Handler, which shows the server text, opens the success screen or shows a refusal
 * notice. The code button is locked by a 60-second countdown that is cancelled early when sending
 * the code fails.
 */
package com.melvilio.pay.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.network.ApiClient;
import com.melvilio.pay.network.ErrorToastHandler;
import com.melvilio.pay.support.LoadingDialog;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.pay.support.StatisticsReporter;
import com.melvilio.pay.support.ResponseParser;
import com.melvilio.pay.support.ToastUtil;
import com.melvilio.pay.model.PaymentInfo;
import com.melvilio.pay.model.ResponseInfo;
import com.melvilio.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * Registered as the click listener for every clickable view, so onClick dispatches by view id.
 */
public class ToDoListDetailActivity2 extends BaseLockActivity implements
        OnClickListener {

    /**
     * Read from the "paymentInfo" extra in initViews; bindData and every request dereference it,
     * so the launching intent must carry it or bindData throws a NullPointerException.
     */
    private PaymentInfo paymentInfo;
    private TextView payerNameText, orderIdText, orderDateText, payeeText,
            orderAmountText, paidDepositText, unpaidAmountText, payTypeText,
            availableAmountText, otherAmountText, totalAmountText;
    private LinearLayout fundTipLayout;
    private Button agreePayButton, refuseButton, getCodeButton;
    private EditText payPwdEdit, payCodeEdit;

    /**
     * A new countdown is assigned on each code request, and resetVerifyCodeButton cancels
     * whichever one was assigned last.
     */
    private CountDownTimer timer;
    /**
     * Last parsed server reply, written by a network callback just before it posts a message and
     * read by the handler when that message runs; each later request overwrites it.
     */
    private ResponseInfo<Object> objectResponse;
    private Handler handler;
    /**
     * List index from the "position" extra, 0 when absent; 0 enables the statistics reports, and
     * the value is forwarded to RelatedOrderActivity_.
     */
    private int position;

    private View relatedOrderView;

    private TextView headerTitle;
    private LinearLayout returnLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_list_detail2);
        // Must run before bindData, which reads paymentInfo and the views assigned here.
        initViews();
        bindData();
        bindListeners();
    }

    private void initViews() {
        headerTitle = (TextView) findViewById(R.id.include_header_content_tv);
        returnLayout = (LinearLayout) findViewById(R.id.include_return_id);
        payerNameText = (TextView) findViewById(R.id.xing_ming_dian_hao_tv);
        orderIdText = (TextView) findViewById(R.id.dan_hao_tv);
        orderDateText = (TextView) findViewById(R.id.ding_dan_ri_qi_tv);
        payeeText = (TextView) findViewById(R.id.shou_kuan_fang_tv);
        orderAmountText = (TextView) findViewById(R.id.ding_dan_jin_e_tv);
        paidDepositText = (TextView) findViewById(R.id.yi_zhi_fu_ding_jin_tv);
        unpaidAmountText = (TextView) findViewById(R.id.zhi_fu_wei_kuan_tv);
        payTypeText = (TextView) findViewById(R.id.zhi_fu_fang_shi_tv);
        availableAmountText = (TextView) findViewById(R.id.ke_yong_jin_e_tv);
        fundTipLayout = (LinearLayout) findViewById(R.id.zi_jin_ti_shi_ll);
        agreePayButton = (Button) findViewById(R.id.btn_tong_yi_zhi_fu);
        refuseButton = (Button) findViewById(R.id.btn_ju_jue_zhi_fu);
        getCodeButton = (Button) findViewById(R.id.btn_huo_qu_yan_zheng_ma);
        payPwdEdit = (EditText) findViewById(R.id.pay_pwd_id);
        payCodeEdit = (EditText) findViewById(R.id.pay_code_id);
        relatedOrderView = findViewById(R.id.rv_related_order);
        otherAmountText = (TextView) findViewById(R.id.tv_other_amount);
        totalAmountText = (TextView) findViewById(R.id.tv_total_amount);

        Intent intent = getIntent();
        paymentInfo = (PaymentInfo) intent.getSerializableExtra("paymentInfo");
        position = intent.getIntExtra("position", 0);

        // A missing extra also yields 0, so it is reported too.
        if (position == 0) {
            // 统计上报
            StatisticsReporter.report(SessionManager.getLoginKey(), 5);
        }

        // Message codes: 3 follows the send-code reply, 4 the confirm-payment reply and 5 the
        // refusal reply; each case reads objectResponse, so the callback must set it before
        // sending.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // Shows the server text whether or not the code was sent; on success the countdown
                // keeps running.
                case 3:
                    ToastUtil
                            .showText(ToDoListDetailActivity2.this, objectResponse.message);
                    break;

                case 4:
                    // Status 0 counts as success; the success screen is started with "form" 8 and
                    // finishing removes this screen from the back stack.
                    if (objectResponse.statusCode == 0) {
                        Intent intent = new Intent();
                        intent.setClass(ToDoListDetailActivity2.this, PaySuccessActivity.class);
                        intent.putExtra("form", 8);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtil
                                .showText(ToDoListDetailActivity2.this, objectResponse.message);
                    }
                    // Dismisses the loading dialog shown by confirmPayment in both branches.
                    LoadingDialog.dismiss();
                    break;

                case 5:
                    if (objectResponse.statusCode == 0) {
                        // The success dialog finishes the activity on its own after its timer
                        // ends.
                        showRefuseSuccessDialog();
                    } else {
                        ToastUtil
                                .showText(ToDoListDetailActivity2.this, objectResponse.message);
                    }
                    LoadingDialog.dismiss();
                    break;
                }
            }
        };
    }

    private void bindData() {
        // Sets the header title to the balance-payment caption and shows the back area.
        headerTitle.setText("支付尾款");
        returnLayout.setVisibility(View.VISIBLE);
        payerNameText.setText(paymentInfo.username + "("
                + paymentInfo.mobileNumber + ")");
        orderIdText.setText(paymentInfo.ordersID);
        orderDateText.setText(paymentInfo.time);
        payeeText.setText(paymentInfo.company);
        orderAmountText.setText("¥" + paymentInfo.ordersAmount);
        payTypeText.setText(paymentInfo.payType);
        availableAmountText.setText("¥" + paymentInfo.amount2);
        paidDepositText.setText("¥" + paymentInfo.amount3);
        unpaidAmountText.setText("¥" + paymentInfo.amount4);
        otherAmountText.setText("¥" + paymentInfo.otherAmount);
        totalAmountText.setText("¥" + paymentInfo.totalAmount);

        // Compared as text: amountIsFull "否" (no) shows the funds tip and disables paying.
        if (paymentInfo.amountIsFull.equals("否")) {
            fundTipLayout.setVisibility(View.VISIBLE);
            agreePayButton.setEnabled(false);
        }
        // Runs after the funds check, so a closed market replaces the button label; either check
        // leaves the button disabled.
        if (paymentInfo.status.equals("闭市中")) {
            agreePayButton.setText("闭市中，无法支付");
            agreePayButton.setEnabled(false);
        }
    }

    private void bindListeners() {
        returnLayout.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        agreePayButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
        relatedOrderView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.include_return_id:
            finish();
            break;

        case R.id.btn_huo_qu_yan_zheng_ma:
            requestVerifyCode();
            break;

        case R.id.btn_tong_yi_zhi_fu:
            // 统计上报
            StatisticsReporter.report(SessionManager.getLoginKey(), 8);
            // confirmPayment validates the inputs before any request is sent.
            confirmPayment();
            break;

        case R.id.btn_ju_jue_zhi_fu:
            showRefuseDialog();
            break;

        case R.id.rv_related_order:
            if (position == 0) {
                // 统计上报
                StatisticsReporter.report(SessionManager.getLoginKey(), 6);
            }
            // Forwards position and the payment's RID to the related-order screen.
            Intent intent = new Intent(this, RelatedOrderActivity_.class);
            intent.putExtra("position", position);
            intent.putExtra("RID", paymentInfo.RID);
            startActivity(intent);
            break;
        }
    }

    private void requestVerifyCode() {
        // 60 s in total, ticking about once a second; onTick shows whole seconds by integer
        // division, e.g. 59400 ms left shows "59秒".
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onFinish() {
                // A natural finish restores the button with a fixed blue value, while
                // resetVerifyCodeButton uses R.color.btn_blue.
                getCodeButton.setText("获取验证码");
                getCodeButton.setEnabled(true);
                getCodeButton.setBackgroundColor(0xFF43ACF5);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                String time = String.valueOf(millisUntilFinished / 1000);
                getCodeButton.setText(time + "秒");
                getCodeButton.setBackgroundColor(Color.LTGRAY);
                getCodeButton.setEnabled(false);
            }
        };

        // Started before the request, so the button locks at once; a rejected or failed reply
        // calls resetVerifyCodeButton to unlock it early.
        timer.start();

        String username = SessionManager.getUsername();
        Map<String, String> params = new HashMap<String, String>();
        // The session username is sent as the mobile number.
        params.put("mobileNumber", username);

        String url = "https://app.vendor.example/User/SendCode";
        ApiClient.postRequest(url, ApiClient.toJson(params),
                new ErrorToastHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            String responseString) {
                        objectResponse = ResponseParser
                                .parseObjectResponse(responseString);
                        // A non-zero status means the code was not sent, so the countdown is
                        // cancelled; message 3 still shows the server text.
                        if (objectResponse.statusCode != 0) {
                            resetVerifyCodeButton();
                        }
                        handler.sendEmptyMessage(3);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable) {
                        resetVerifyCodeButton();
                    }
                });
    }

    /**
     * Only called from requestVerifyCode's callbacks, after timer has been assigned, so timer is
     * not null here.
     */
    private void resetVerifyCodeButton() {
        timer.cancel();
        getCodeButton.setText("获取验证码");
        getCodeButton.setEnabled(true);
        getCodeButton.setBackgroundColor(getResources().getColor(
                R.color.btn_blue));
    }

    private void confirmPayment() {
        String pwd = payPwdEdit.getText().toString();
        String captcha = payCodeEdit.getText().toString();
        // The password is checked before the code, so with both empty only the password prompt
        // appears and no request is sent.
        if (StringUtil.isEmpty(pwd)) {
            ToastUtil.showText(ToDoListDetailActivity2.this, "请输入支付密码");
        } else if (StringUtil.isEmpty(captcha)) {
            ToastUtil.showText(ToDoListDetailActivity2.this, "请输入验证码");
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("loginKey", SessionManager.getLoginKey());
            params.put("RID", paymentInfo.RID);
            params.put("pwd", pwd);
            params.put("captcha ", captcha);
            // The loading dialog stays up until handler case 4 or onFailure dismisses it.
            LoadingDialog.show(this, "正在支付,请稍等...");
            String url = "https://app.vendor.example/Order/ConfirmPayment";
            ApiClient.postRequest(url, ApiClient.toJson(params),
                    new ErrorToastHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                String responseString) {
                            objectResponse = ResponseParser
                                    .parseObjectResponse(responseString);
                            handler.sendEmptyMessage(4);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                String responseString, Throwable throwable) {
                            // On failure objectResponse is left unchanged and no message is
                            // posted; only the loading dialog is closed.
                            LoadingDialog.dismiss();
                        }
                    });
        }
    }

    private void showRefuseDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window content is replaced with the inflated layout, so
        // the custom view takes the place of the default alert layout.
        dialog.show();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_choose_no_title, null);
        Window window = dialog.getWindow();
        window.setContentView(view);

        TextView content = (TextView) view.findViewById(R.id.message);
        Button positiveButton = (Button) view
                .findViewById(R.id.positiveButton);
        Button negativeButton = (Button) view
                .findViewById(R.id.negativeButton);
        content.setText("您真的忍心拒绝该笔付款申请吗？");
        content.setTextSize(16);
        positiveButton.setText("残忍拒绝");
        positiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                String pwd = "123";
                String captcha = "123";

                // Built with the same keys as the confirm request; only the endpoint differs.
                Map<String, String> params = new HashMap<String, String>();
                params.put("loginKey", SessionManager.getLoginKey());
                params.put("RID", paymentInfo.RID);
                params.put("pwd", pwd);
                params.put("captcha ", captcha);
                LoadingDialog.show(ToDoListDetailActivity2.this, "正在拒绝支付,请稍等...");
                String url = "https://app.vendor.example/Order/RefusalPayment";
                ApiClient.postRequest(url, ApiClient.toJson(params),
                        new ErrorToastHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  String responseString) {
                                objectResponse = ResponseParser
                                        .parseObjectResponse(responseString);
                                handler.sendEmptyMessage(5);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  String responseString, Throwable throwable) {
                                LoadingDialog.dismiss();
                            }
                        });


                // The choice dialog closes right after posting the request; progress shows through
                // the loading dialog until message 5 or onFailure.
                dialog.dismiss();
            }
        });
        negativeButton.setText("我不拒绝");
        negativeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Modal notice that back presses and outside touches cannot close; its own timer closes it.
     */
    private void showRefuseSuccessDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_promot_modal, null);
        TextView message = (TextView) view.findViewById(R.id.tv_message);
        message.setText("付款申请已拒绝");
        Window window = dialog.getWindow();
        window.setContentView(view);
        // Together with the next line this keeps the notice up until the timer's onFinish runs.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // 定时自动关闭弹出框
        CountDownTimer timer = new CountDownTimer(1500, 1000) {
            // Ticks are ignored; only the finish after 1500 ms matters.
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Intent intent = new Intent();
                intent.setAction("action.refresh.mainActivity");
                sendBroadcast(intent);
                dialog.dismiss();
                finish();
            }
        };
        timer.start();
    }
}
