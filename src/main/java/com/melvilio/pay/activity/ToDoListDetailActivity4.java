/*
 * Shows one refund request passed in through the intent as a PaymentInfo, and lets the user
 * approve it with a payment password and a verification code, or reject it through a confirm
 * dialog. Each network callback stores its parsed reply in the shared response field and sends the
 * handler a message code: 3 for the code request, 4 for confirmation and 5 for rejection. The
 * handler then reads response and shows a toast, opens PaySuccessActivity, or shows the rejected
 * dialog. onCreate must call initViews before bindData, because paymentInfo and handler are only
 * set up in initViews.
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.network.ErrorToastHandler;
import com.melvilio.pay.network.ApiClient;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.pay.support.LoadingDialog;
import com.melvilio.pay.support.StatisticsReporter;
import com.melvilio.pay.support.ToastUtil;
import com.melvilio.pay.support.ResponseParser;
import com.melvilio.pay.model.PaymentInfo;
import com.melvilio.pay.model.ResponseInfo;
import com.melvilio.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * Acts as its own click listener; bindListeners registers five views and onClick dispatches on
 * their ids.
 */
public class ToDoListDetailActivity4 extends BaseLockActivity implements View.OnClickListener{
    //标题栏
    private TextView headerTitleTv;
    private LinearLayout returnLayout;

    /**
     * Built in initViews with the no-argument constructor, so it handles messages on the thread
     * that ran onCreate, which is the main thread; the callbacks use it to get back to the UI.
     */
    private Handler handler;
    /**
     * Read from the intent with a default of 0; only when it is 0 are statistics events 5 and 6
     * reported, and it is also forwarded to RelatedOrderActivity_.
     */
    private int position;
    /**
     * A new timer is made on each code request, and resetVerifyButton cancels whichever one was
     * made last.
     */
    private CountDownTimer countDownTimer;

    //传递过来的退款数据
    private PaymentInfo paymentInfo;
    /**
     * Shared by all three request callbacks; each success overwrites it just before sending its
     * message, and the handler reads it when that message arrives.
     */
    private ResponseInfo<Object> response;

    //客户名称(手机号 自己拼接)
    private TextView customerNameTv;
    //订单编号
    private TextView orderNoTv;
    //订单日期
    private TextView orderDateTv;
    //收款方
    private TextView payeeTv;
    //订单金额
    private TextView orderAmountTv;
    //退款金额
    private TextView refundAmountTv;
    //退款原因
    private TextView refundReasonTv;
    //支付金额
    private TextView payAmountTv;
    //支付方式
    private TextView payTypeTv;
    //可用金额
    private TextView availableAmountTv;
    //资金提示ll
    private LinearLayout fundsHintLayout;

    //支付密码
    private EditText payPwdEt;
    //验证码
    private EditText payCodeEt;

    private TextView otherAmountTv;
    private TextView totalAmountTv;

    //控件
    private Button getCodeBtn;
    private Button agreeBtn;
    private Button refuseBtn;
    private View relatedOrderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_list_detail4);
        // Order matters: initViews loads paymentInfo and creates the handler, and bindData
        // dereferences paymentInfo.
        initViews();
        bindData();
        bindListeners();
    }

    private void initViews() {
        //标题栏
        headerTitleTv = (TextView) findViewById(R.id.include_header_content_tv);
        returnLayout = (LinearLayout) findViewById(R.id.include_return_id);
        //控件
        customerNameTv = (TextView) findViewById(R.id.xing_ming_dian_hao_tv);
        orderNoTv = (TextView) findViewById(R.id.dan_hao_tv);
        orderDateTv = (TextView) findViewById(R.id.ding_dan_ri_qi_tv);
        payeeTv = (TextView) findViewById(R.id.shou_kuan_fang_tv);
        orderAmountTv = (TextView) findViewById(R.id.ding_dan_jin_e_tv);
        payAmountTv = (TextView) findViewById(R.id.zhi_fu_jin_e_tv);
        payTypeTv = (TextView) findViewById(R.id.zhi_fu_fang_shi_tv);
        availableAmountTv = (TextView) findViewById(R.id.ke_yong_jin_e_tv);
        fundsHintLayout = (LinearLayout) findViewById(R.id.zi_jin_ti_shi_ll);
        agreeBtn = (Button) findViewById(R.id.btn_tong_yi_zhi_fu);
        refuseBtn = (Button) findViewById(R.id.btn_ju_jue_zhi_fu);
        getCodeBtn = (Button) findViewById(R.id.btn_huo_qu_yan_zheng_ma);
        payPwdEt = (EditText) findViewById(R.id.pay_pwd_id);
        payCodeEt = (EditText) findViewById(R.id.pay_code_id);
        refundAmountTv = (TextView) findViewById(R.id.tui_kuan_jin_e_tv);
        refundReasonTv = (TextView) findViewById(R.id.tui_kuan_yuan_yin_tv);
        relatedOrderView = findViewById(R.id.rv_related_order);
        otherAmountTv = (TextView) findViewById(R.id.tv_other_amount);
        totalAmountTv = (TextView) findViewById(R.id.tv_total_amount);

        //得到数据
        Intent intent = getIntent();
        // If the extra is missing this is null, and bindData fails on its first field access
        // because it does no null check.
        paymentInfo = (PaymentInfo) intent.getSerializableExtra("paymentInfo");
        position = intent.getIntExtra("position", 0);
        // Event 5 is reported once per screen creation, and only when position is 0.
        if (position == 0){
            StatisticsReporter.report(SessionManager.getLoginKey(), 5);
        }

        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Codes 3, 4 and 5 match the sendEmptyMessage calls in requestVerificationCode,
                // submitRefund and the refuse dialog; any other code is ignored.
                switch (msg.what){
                    case 3:
                        // The server message is shown whether the code request succeeded or not;
                        // on failure the onSuccess callback has already reset the button.
                        ToastUtil.showText(ToDoListDetailActivity4.this, response.message);
                        break;
                    case 4:
                        // A statusCode of 0 means success; the success screen gets "form" set to
                        // 18, and finish removes this screen from the back stack.
                        if (response.statusCode == 0){
                            Intent intent = new Intent();
                            intent.setClass(ToDoListDetailActivity4.this, PaySuccessActivity.class);
                            intent.putExtra("form", 18);
                            startActivity(intent);
                            finish();
                        }else {
                            ToastUtil.showText(ToDoListDetailActivity4.this, response.message);
                        }
                        // Runs on both branches; a network failure sends no message, so onFailure
                        // dismisses the loading dialog itself.
                        LoadingDialog.dismiss();
                        break;
                    case 5:
                        if (response.statusCode == 0){
                            showRefundRejectedDialog();
                        }else {
                            ToastUtil.showText(ToDoListDetailActivity4.this, response.message);
                        }
                        LoadingDialog.dismiss();
                        break;
                }
            }
        };
    }

    private void bindData() {
        headerTitleTv.setText("退款");
        returnLayout.setVisibility(View.VISIBLE);

        // Shows as name(mobile), built here from two fields.
        customerNameTv.setText(paymentInfo.username +"(" + paymentInfo.mobileNumber +")");
        orderNoTv.setText(paymentInfo.ordersID);
        orderDateTv.setText(paymentInfo.time);
        payeeTv.setText(paymentInfo.company);
        orderAmountTv.setText(paymentInfo.ordersAmount);
        // Most amounts get a ¥ prefix, but ordersAmount on the line above is shown as received.
        payAmountTv.setText("¥" + paymentInfo.amount6);
        payTypeTv.setText(paymentInfo.payType);
        availableAmountTv.setText("¥" + paymentInfo.amount2);
        refundAmountTv.setText("¥" + paymentInfo.amount7);
        refundReasonTv.setText(paymentInfo.reason);
        otherAmountTv.setText("¥" + paymentInfo.otherAmount);
        totalAmountTv.setText("¥" + paymentInfo.totalAmount);

        //资金不足
        if (paymentInfo.amountIsFull.equals("否")){
            fundsHintLayout.setVisibility(View.VISIBLE);
            agreeBtn.setEnabled(false);
        }
        //闭市
        if (paymentInfo.status.equals("闭市中")){
            agreeBtn.setText("闭市中，无法支付");
            agreeBtn.setEnabled(false);
        }
    }

    private void bindListeners() {
        returnLayout.setOnClickListener(this);
        getCodeBtn.setOnClickListener(this);
        agreeBtn.setOnClickListener(this);
        refuseBtn.setOnClickListener(this);
        relatedOrderView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.include_return_id://返回
                finish();
                break;
            case R.id.btn_ju_jue_zhi_fu://拒绝支付
                showRefuseDialog();
                break;
            case R.id.btn_huo_qu_yan_zheng_ma://获取验证码
                requestVerificationCode();
                break;
            case R.id.btn_tong_yi_zhi_fu://同意付款
                // Event 8 is reported on every tap, before submitRefund checks its inputs.
                StatisticsReporter.report(SessionManager.getLoginKey(), 8);
                submitRefund();
                break;
            case R.id.rv_related_order://关联订单

                // Event 6 is only reported for position 0, matching the open event in initViews.
                if (position == 0){
                    StatisticsReporter.report(SessionManager.getLoginKey(), 6);
                }

                Intent intent = new Intent(this, RelatedOrderActivity_.class);
                intent.putExtra("position", position);
                intent.putExtra("RID", paymentInfo.RID);
                startActivity(intent);
                break;
        }
    }

    //请求验证码
    private void requestVerificationCode() {
        // A 60-second countdown that ticks each second; onTick shows whole seconds left, for
        // example 45300 ms left gives 45300 / 1000 = 45 and shows "45秒", and it keeps the button
        // disabled and grey.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String showTime = String.valueOf(millisUntilFinished / 1000);
                getCodeBtn.setText(showTime + "秒");
                getCodeBtn.setBackgroundColor(Color.LTGRAY);
                getCodeBtn.setEnabled(false);
            }

            @Override
            public void onFinish() {
                // The natural end restores the text and a blue made with Color.rgb, while
                // resetVerifyButton uses the btn_blue color resource instead.
                getCodeBtn.setText("获取验证码");
                getCodeBtn.setEnabled(true);
                getCodeBtn.setBackgroundColor(Color.rgb(67, 172, 245));
            }
        };

        // The countdown starts before the request is sent, so it runs even if the request later
        // fails; the failure paths cancel it.
        countDownTimer.start();

        Map<String, String> requestData = new HashMap<String, String>();
        // The code is requested for the logged-in user name, sent under the mobileNumber key.
        requestData.put("mobileNumber", SessionManager.getUsername());
        ApiClient.postRequest("https://app.merchant.example/User/SendCode", ApiClient.toJson(requestData), new ErrorToastHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                response = ResponseParser.parseObjectResponse(responseString);
                // A non-zero status cancels the countdown so the user can ask again at once;
                // message 3 is still sent so the server message appears.
                if (response.statusCode != 0){
                    resetVerifyButton();
                }
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A network failure only resets the button; no message goes to the handler.
                resetVerifyButton();
            }
        });
    }

    //重置获取验证码按钮
    private void resetVerifyButton(){
        // Assumes a timer exists; it is only called from the request callbacks started after
        // countDownTimer was assigned.
        countDownTimer.cancel();
        getCodeBtn.setText("获取验证码");
        getCodeBtn.setEnabled(true);
        getCodeBtn.setBackgroundColor(getResources().getColor(R.color.btn_blue));
    }

    //提交请求
    private void submitRefund(){

        String pay_pwd = payPwdEt.getText().toString();
        String pay_code = payCodeEt.getText().toString();
        // The password is checked before the code, so when both are empty only the password prompt
        // appears and nothing is sent.
        if (StringUtil.isEmpty(pay_pwd)){
            ToastUtil.showText(this, "请输入支付密码");
        }else if(StringUtil.isEmpty(pay_code)){
            ToastUtil.showText(this, "请输入验证码");
        }else {
            Map<String, String> requestData = new HashMap<String, String>();
            requestData.put("loginKey", SessionManager.getLoginKey());
            requestData.put("RID", paymentInfo.RID);
            requestData.put("pwd", pay_pwd);
            requestData.put("captcha ", pay_code);
            // The loading dialog is dismissed by handler case 4 on success, or by onFailure.
            LoadingDialog.show(this, "正在退款中,请稍后......");
            ApiClient.postRequest("https://app.merchant.example/Order/ConfirmPayment", ApiClient.toJson(requestData), new ErrorToastHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    response = ResponseParser.parseObjectResponse(responseString);
                    handler.sendEmptyMessage(4);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    LoadingDialog.dismiss();
                }
            });
        }
    }

    //拒绝弹框
    private void showRefuseDialog(){
        final AlertDialog dialog = new AlertDialog.Builder(ToDoListDetailActivity4.this).create();
        // The dialog is shown before its window content is replaced, so the inflated layout takes
        // the place of the default AlertDialog content.
        dialog.show();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_choose_no_title, null);
        Window window = dialog.getWindow();
        window.setContentView(layout);
        TextView content = (TextView) layout.findViewById(R.id.message);
        Button btnEnter = (Button) layout.findViewById(R.id.positiveButton);
        Button btnCancel = (Button) layout.findViewById(R.id.negativeButton);

        content.setText("您真的忍心拒绝该笔退款申请吗？");
        content.setTextSize(16);
        btnEnter.setText("残忍拒绝");
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rejection sends the same keys as confirmation, but with fixed password and code
                // values instead of user input.
                String pay_pwd = "123";
                String pay_code = "123";
                    Map<String, String> requestData = new HashMap<String, String>();
                    requestData.put("loginKey", SessionManager.getLoginKey());
                    requestData.put("RID", paymentInfo.RID);
                    requestData.put("pwd", pay_pwd);
                    requestData.put("captcha ", pay_code);
                    LoadingDialog.show(ToDoListDetailActivity4.this, "正在拒绝支付,请稍等...");
                    ApiClient.postRequest("https://app.merchant.example/Order/RefusalPayment", ApiClient.toJson(requestData), new ErrorToastHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            response = ResponseParser.parseObjectResponse(responseString);
                            handler.sendEmptyMessage(5);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            LoadingDialog.dismiss();
                        }
                    });
                // The confirm dialog closes as soon as the request is queued; the loading dialog
                // covers the wait, and handler case 5 deals with the reply.
                dialog.dismiss();
            }
        });
        btnCancel.setText("我不拒绝");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    //该笔款已拒绝
    private void showRefundRejectedDialog(){
        final AlertDialog dialog = new AlertDialog.Builder(ToDoListDetailActivity4.this).create();
        dialog.show();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_promot_modal, null);
        TextView messageTv = (TextView) layout.findViewById(R.id.tv_message);
        messageTv.setText("退款申请已拒绝");
        Window window = dialog.getWindow();
        window.setContentView(layout);
        // The dialog cannot be dismissed by back or by an outside touch, so it stays up until the
        // timer closes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Used only as a 1.5-second delay: onTick does nothing and all the work is in onFinish.
        CountDownTimer countDownTimer = new CountDownTimer(1500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Intent intent = new Intent();
                // Broadcasts a refresh action so any receiver of "action.refresh.mainActivity" can
                // update, then closes the dialog and the screen.
                intent.setAction("action.refresh.mainActivity");
                sendBroadcast(intent);
                dialog.dismiss();
                finish();
            }
        };
        countDownTimer.start();
    }
}
