/*
 * Shows one pending payment request passed in through the intent and lets the user approve it with
 * a payment password and SMS code, or refuse it. Each network callback stores its parsed reply in
 * the shared response field and posts a message code (3 for the code request, 4 for approval, 5
 * for refusal) to handler, which reads that field to show a toast, open the success screen or show
 * the refusal notice. onCreate must call initViews before bindData, because bindData reads the
 * views and the paymentInfo set there. A confirmed refusal broadcasts a refresh action and closes
 * the screen after a short pause.
 */
package com.melvilio.pay.activity;

import android.app.AlertDialog;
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
import com.melvilio.pay.network.ApiClient;
import com.melvilio.pay.network.ErrorToastHandler;
import com.melvilio.pay.model.PaymentInfo;
import com.melvilio.pay.model.ResponseInfo;
import com.melvilio.pay.support.LoadingDialog;
import com.melvilio.pay.support.ResponseParser;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.pay.support.StatisticsReporter;
import com.melvilio.pay.support.ToastUtil;
import com.melvilio.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * 待办事项详情
 */
public class ToDoListDetailActivity3 extends BaseLockActivity implements View.OnClickListener {

	private TextView titleTv;
	private LinearLayout returnLayout;

	/**
	 * Read from the "paymentInfo" intent extra in initViews and must be present, since bindData
	 * and every request read its fields directly.
	 */
	private PaymentInfo paymentInfo;

	private TextView payerInfoTv; // 付款人信息(姓名+电话)
	private TextView orderNoTv; // 单号
	private TextView orderTimeTv; // 订单日期
	private TextView payeeTv; // 收款方(公司)
	private TextView orderAmountTv; // 订单金额
	private TextView availableAmountTv; // 可用金额
	private TextView otherAmountTv; // 其他金额
	private TextView totalAmountTv; // 总金额
	private TextView payWayTv; // 支付方式
	private LinearLayout fundTipLayout; // 资金提示区域
	private EditText payPwdEt; // 交易密码
	private EditText verifyCodeEt; // 验证码

	private Button getCodeBtn; // 获取验证码按钮
	private Button agreeBtn; // 同意支付
	private Button refuseBtn; // 拒绝支付

	private View relatedOrderView; // 关联订单区域

	private Handler handler;
	/**
	 * Holds the last parsed server reply, written by whichever request callback finished last and
	 * read by handler; the message code posted with it tells handler which request the reply
	 * belongs to.
	 */
	private ResponseInfo<Object> response;
	/**
	 * getIntExtra falls back to 0 when the caller sends no "position", so statistics are reported
	 * by default.
	 */
	private int position; // 列表位置标识，为0时上报统计

	/** 定义获取验证码按钮倒计时器 */
	private CountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_todo_list_detail3);
		initViews();
		bindData();
		bindListeners();
	}

	private void initViews() {
		titleTv = (TextView) findViewById(R.id.include_header_content_tv);
		returnLayout = (LinearLayout) findViewById(R.id.include_return_id);
		payerInfoTv = (TextView) findViewById(R.id.xing_ming_dian_hao_tv);
		orderNoTv = (TextView) findViewById(R.id.dan_hao_tv);
		orderTimeTv = (TextView) findViewById(R.id.ding_dan_ri_qi_tv);
		payeeTv = (TextView) findViewById(R.id.shou_kuan_fang_tv);
		orderAmountTv = (TextView) findViewById(R.id.ding_dan_jin_e_tv);
		payWayTv = (TextView) findViewById(R.id.zhi_fu_fang_shi_tv);
		availableAmountTv = (TextView) findViewById(R.id.ke_yong_jin_e_tv);
		fundTipLayout = (LinearLayout) findViewById(R.id.zi_jin_ti_shi_ll);
		agreeBtn = (Button) findViewById(R.id.btn_tong_yi_zhi_fu);
		refuseBtn = (Button) findViewById(R.id.btn_ju_jue_zhi_fu);
		getCodeBtn = (Button) findViewById(R.id.btn_huo_qu_yan_zheng_ma);
		payPwdEt = (EditText) findViewById(R.id.pay_pwd_id);
		verifyCodeEt = (EditText) findViewById(R.id.pay_code_id);
		relatedOrderView = findViewById(R.id.rv_related_order);
		otherAmountTv = (TextView) findViewById(R.id.tv_other_amount);
		totalAmountTv = (TextView) findViewById(R.id.tv_total_amount);

		Intent intent = getIntent();
		paymentInfo = (PaymentInfo) intent.getSerializableExtra("paymentInfo");
		position = intent.getIntExtra("position", 0);

		if (position == 0) {
			StatisticsReporter.report(SessionManager.getLoginKey(), 5);
		}

		// Created without a Looper argument inside onCreate, so it binds to the main thread and
		// handleMessage may update views and start activities.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 3: // 发送验证码
					ToastUtil.showText(ToDoListDetailActivity3.this, response.message);
					break;
				case 4: // 同意支付
					// A statusCode of 0 counts as success; any other value shows the server's
					// message and leaves the user on this screen to retry.
					if (response.statusCode == 0) {
						Intent intent = new Intent();
						intent.setClass(ToDoListDetailActivity3.this, PaySuccessActivity.class);
						intent.putExtra("form", 16);
						startActivity(intent);
						finish();
					} else {
						ToastUtil.showText(ToDoListDetailActivity3.this, response.message);
					}
					// Only the approve and refuse branches dismiss the loading dialog, because
					// only those requests show it; the code request in case 3 never does.
					LoadingDialog.dismiss();
					break;
				case 5: // 拒绝支付
					if (response.statusCode == 0) {
						showRefusedNotice();
					} else {
						ToastUtil.showText(ToDoListDetailActivity3.this, response.message);
					}
					LoadingDialog.dismiss();
					break;
				default:
					break;
				}
			}

		};

	}

	private void bindData() {
		titleTv.setText("支付货款");
		returnLayout.setVisibility(View.VISIBLE);

		// For a username "A" and mobileNumber "100" this shows "A(100)".
		payerInfoTv.setText(paymentInfo.username + "(" + paymentInfo.mobileNumber + ")");
		orderNoTv.setText(paymentInfo.ordersID);
		orderTimeTv.setText(paymentInfo.time);
		payeeTv.setText(paymentInfo.company);
		// Each amount string is prefixed with the currency sign, so an ordersAmount of "20.00"
		// shows "¥20.00".
		orderAmountTv.setText("\u00a5" + paymentInfo.ordersAmount);
		payWayTv.setText(paymentInfo.payType);
		availableAmountTv.setText("\u00a5" + paymentInfo.amount2);
		otherAmountTv.setText("\u00a5" + paymentInfo.otherAmount);
		totalAmountTv.setText("\u00a5" + paymentInfo.totalAmount);

		// 1.如果资金是否充足为否，则显示资金提示并禁用同意支付按钮
		if (paymentInfo.amountIsFull.equals("否")) {
			fundTipLayout.setVisibility(View.VISIBLE);
			agreeBtn.setEnabled(false);
		}
		// 2.如果订单状态为闭市中，则同意支付按钮不可用
		if (paymentInfo.status.equals("闭市中")) {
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
		switch (v.getId()) {
		case R.id.rv_related_order: // 点击关联订单区域，弹出关联订单详情
			// Uses the same position rule as the report in initViews.
			if (position == 0) {
				StatisticsReporter.report(SessionManager.getLoginKey(), 6);
			}
			Intent intent = new Intent(this, RelatedOrderActivity_.class);
			intent.putExtra("position", position);
			intent.putExtra("RID", paymentInfo.RID);
			startActivity(intent);
			break;
		case R.id.btn_huo_qu_yan_zheng_ma: // 获取验证码
			requestVerifyCode();
			break;
		case R.id.btn_ju_jue_zhi_fu: // 拒绝支付
			showRefuseDialog();
			break;
		case R.id.btn_tong_yi_zhi_fu: // 同意支付
			// Reported on every tap, regardless of position, and before submitPayment checks the
			// inputs, so a tap with empty fields is still counted.
			StatisticsReporter.report(SessionManager.getLoginKey(), 8);
			submitPayment();
			break;
		case R.id.include_return_id: // 返回前一个页面
			finish();
			break;

		default:
			break;
		}
	}

	private void requestVerifyCode() {
		// Counts down 60,000 ms in 1,000 ms ticks; a tick at 59,998 ms left gives 59998 / 1000 =
		// 59 and shows "59秒". The timer starts before the request is sent, so the button locks at
		// once and a second tap cannot fire while the first request is pending.
		countDownTimer = new CountDownTimer(1 * 60 * 1000, 1000) { // 1分钟倒计时
			@Override
			public void onTick(long millisUntilFinished) { // 开始计时 时，显示以秒为单位的剩余时间。
				String showTime = String.valueOf(millisUntilFinished / 1000);
				getCodeBtn.setText(showTime + "秒");
				getCodeBtn.setBackgroundColor(Color.LTGRAY);
				getCodeBtn.setEnabled(false);
			}

			@Override
			public void onFinish() { // 计时结束时，显示获取验证码并使按钮可用。
				getCodeBtn.setText("获取验证码");
				getCodeBtn.setEnabled(true);
				getCodeBtn.setBackgroundColor(0xFF43ACF5); 
			}
		};
		countDownTimer.start(); // 启动按钮计时器

		Map<String, String> map = new HashMap<String, String>();
		// The logged-in username is sent as the mobile number that receives the code.
		map.put("mobileNumber", SessionManager.getUsername());
		ApiClient.postRequest("https://app.vendor.example/User/SendCode", ApiClient.toJson(map), new ErrorToastHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				response = ResponseParser.parseObjectResponse(responseString);
				// A nonzero status unlocks the button at once so the user can ask again; the
				// server message is shown in both cases through code 3.
				if (response.statusCode != 0) {
					resetVerifyButton();
				}
				handler.sendEmptyMessage(3);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				resetVerifyButton();
			}

		});
	}

	// 重置验证码按钮
	private void resetVerifyButton() {
		// Cancels the timer stored by the latest requestVerifyCode call, which always runs before
		// any callback that reaches here; without the cancel, the next tick would lock the button
		// again.
		countDownTimer.cancel();
		getCodeBtn.setText("获取验证码");
		getCodeBtn.setEnabled(true);
		getCodeBtn.setBackgroundColor(getResources().getColor(R.color.btn_blue));
	}

	/**
	 * 满足货款支付的请求,并且余额等条件足够，进入到支付成功的提示
	 */
	private void submitPayment() {

		String pay_pwd = payPwdEt.getText().toString();
		String pay_code = verifyCodeEt.getText().toString();
		// The password is checked first, so only the first empty field is reported, and nothing is
		// sent until both fields are filled.
		if (StringUtil.isEmpty(pay_pwd)) {
			ToastUtil.showText(this, "请输入支付密码");
		} else if (StringUtil.isEmpty(pay_code)) {
			ToastUtil.showText(this, "请输入验证码");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("loginKey", SessionManager.getLoginKey());
			map.put("RID", paymentInfo.RID);
			map.put("pwd", pay_pwd);
			map.put("captcha ", pay_code);

			// Shown before the request starts; closed either by handler case 4 or by onFailure
			// below.
			LoadingDialog.show(this, "正在支付,请稍等...");
			ApiClient.postRequest("https://app.vendor.example/Order/ConfirmPayment", ApiClient.toJson(map), new ErrorToastHandler() {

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

	/**
	 * 弹出拒绝支付的modal
	 */
	private void showRefuseDialog() {
		// The dialog is shown first and its window content is then replaced with the custom
		// layout, so the buttons used below come from that layout.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_choose_no_title, null);
		Window window = dialog.getWindow();
		window.setContentView(layout);
		TextView content = (TextView) layout.findViewById(R.id.message);
		Button btnEnter = (Button) layout.findViewById(R.id.positiveButton);
		Button btnCancel = (Button) layout.findViewById(R.id.negativeButton);

		content.setText("您真的忍心拒绝该笔付款申请吗？");
		content.setTextSize(16);
		btnEnter.setText("残忍拒绝");
		btnEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String pay_pwd = "123";
				String pay_code = "123";
				Map<String, String> map = new HashMap<String, String>();
				map.put("loginKey", SessionManager.getLoginKey());
				map.put("RID", paymentInfo.RID);
				// 模拟参数
				map.put("pwd", pay_pwd);
				map.put("captcha ", pay_code);
				LoadingDialog.show(ToDoListDetailActivity3.this, "正在拒绝支付,请稍等...");
				ApiClient.postRequest("https://app.vendor.example/Order/RefusalPayment", ApiClient.toJson(map), new ErrorToastHandler() {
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
				// The confirm dialog closes right after the request is sent, without waiting for
				// the reply; the outcome arrives later through handler code 5.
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

	/**
	 * 显示拒绝付款的提示modal
	 */
	private void showRefusedNotice() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_promot_modal, null);
		((TextView) layout.findViewById(R.id.tv_message)).setText("付款申请已拒绝");
		Window window = dialog.getWindow();
		window.setContentView(layout);
		// Together with the next line, this stops the user from closing the notice by back press
		// or outside touch; only the timer below closes it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// onTick does nothing; about 1.5 s after start, onFinish broadcasts
		// "action.refresh.mainActivity" so listeners can reload their lists, then closes the
		// notice and this screen.
		CountDownTimer countDownTimer = new CountDownTimer(1500, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}
			@Override
			public void onFinish() {
				// 通知主页面刷新
				Intent intent = new Intent();
				intent.setAction("action.refresh.mainActivity");
				sendBroadcast(intent);
				dialog.dismiss();
				finish();
			}
		};
		countDownTimer.start();
	}

}
