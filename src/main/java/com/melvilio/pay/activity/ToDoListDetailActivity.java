/*
 * Shows one pending payment request from the launching Intent and lets the user approve it with a
 * payment password and verification code, or refuse it. onCreate reads the PaymentInfo extra,
 * fills the views, then wires click handling. Each network callback stores the parsed reply in the
 * shared response field and posts a message code (3 for the code request, 4 for payment, 5 for
 * refusal) to messageHandler, which acts on the thread that built it in onCreate. A successful
 * payment opens PaySuccessActivity and a successful refusal shows a timed prompt; both then close
 * this screen.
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
import com.melvilio.pay.network.ApiClient;
import com.melvilio.pay.network.ErrorToastHandler;
import com.melvilio.pay.support.ResponseParser;
import com.melvilio.pay.support.LoadingDialog;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.pay.support.StatisticsReporter;
import com.melvilio.pay.support.ToastUtil;
import com.melvilio.pay.model.PaymentInfo;
import com.melvilio.pay.model.ResponseInfo;
import com.melvilio.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class ToDoListDetailActivity extends BaseLockActivity implements
		View.OnClickListener {

	private LinearLayout returnLayout;
	private TextView headerTitle, userInfoText, orderIdText, orderDateText,
			payeeText, orderAmountText, payAmountText, payTypeText,
			availableAmountText, otherAmountText, totalAmountText;
	private EditText payPwdInput, payCodeInput;
	private LinearLayout fundTipLayout;
	private Button getCodeButton, agreeButton, refuseButton;
	private View relatedOrderView;
	private CountDownTimer codeTimer;
	/**
	 * Set once in initViews from the Intent and read by fillData and every request; a missing
	 * extra leaves it null and fillData then throws.
	 */
	private PaymentInfo paymentInfo;
	private Handler messageHandler;
	/**
	 * Written by each onSuccess callback just before it posts a message, then read by
	 * messageHandler, so a reply must be stored before its message code is sent.
	 */
	private ResponseInfo<Object> response;

	// 订单的位置
	private int listPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before fillData because it looks up the views and reads paymentInfo;
		// listeners are bound last, once the screen is filled.
		setContentView(R.layout.activity_todo_list_detail);
		initViews();
		fillData();
		bindListeners();
	}

	private void initViews() {
		headerTitle = (TextView) findViewById(R.id.include_header_content_tv);
		returnLayout = (LinearLayout) findViewById(R.id.include_return_id);

		userInfoText = (TextView) findViewById(R.id.xing_ming_dian_hao_tv);
		orderIdText = (TextView) findViewById(R.id.dan_hao_tv);
		orderDateText = (TextView) findViewById(R.id.ding_dan_ri_qi_tv);
		payeeText = (TextView) findViewById(R.id.shou_kuan_fang_tv);
		orderAmountText = (TextView) findViewById(R.id.ding_dan_jin_e_tv);
		payAmountText = (TextView) findViewById(R.id.zhi_fu_jin_e_tv);
		payTypeText = (TextView) findViewById(R.id.zhi_fu_fang_shi_tv);
		availableAmountText = (TextView) findViewById(R.id.ke_yong_jin_e_tv);
		fundTipLayout = (LinearLayout) findViewById(R.id.zi_jin_ti_shi_ll);
		agreeButton = (Button) findViewById(R.id.btn_tong_yi_zhi_fu);
		refuseButton = (Button) findViewById(R.id.btn_ju_jue_zhi_fu);
		getCodeButton = (Button) findViewById(R.id.btn_huo_qu_yan_zheng_ma);
		payPwdInput = (EditText) findViewById(R.id.pay_pwd_id);
		payCodeInput = (EditText) findViewById(R.id.pay_code_id);
		relatedOrderView = findViewById(R.id.rv_related_order);
		otherAmountText = (TextView) findViewById(R.id.tv_other_amount);
		totalAmountText = (TextView) findViewById(R.id.tv_total_amount);

		// 从上一个界面传过来的paymentInfo对象
		Intent intent = getIntent();
		paymentInfo = (PaymentInfo) intent.getSerializableExtra("paymentInfo");
		// Defaults to 0 when the extra is absent, so such a launch is treated as the first list
		// item by the statistics reports.
		listPosition = intent.getIntExtra("position", 0);

		// 统计app使用情况：
		// 点击待办列表第一条
		if (listPosition == 0) {
			// Reported only when this detail was opened from list position 0.
			StatisticsReporter.report(SessionManager.getLoginKey(), 5);
		}

		// Created on the onCreate thread, so handleMessage runs there and may touch views and
		// start activities.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Shows the server message whatever its status, so a failed code request still
				// tells the user why.
				case 3:
					ToastUtil.showText(ToDoListDetailActivity.this,
							response.message);
					break;
				case 4:
					// A statusCode of 0 counts as success here and in case 5.
					if (response.statusCode == 0) {
						Intent intent = new Intent();
						intent.setClass(ToDoListDetailActivity.this,
								PaySuccessActivity.class);
						// 表明是从待办列表
						intent.putExtra("form", 6);
						startActivity(intent);
						finish();
					} else {
						ToastUtil.showText(ToDoListDetailActivity.this,
								response.message);
					}
					// Dismisses the loading dialog that submitPayment showed, on both branches.
					LoadingDialog.dismiss();
					break;
				case 5:
					if (response.statusCode == 0) {
						showRefusedPrompt();
					} else {
						ToastUtil.showText(ToDoListDetailActivity.this,
								response.message);
					}
					LoadingDialog.dismiss();
					break;
				}
			}
		};
	}

	/**
	 * 根据从上一个activity传来的PaymentInfo数据，来完成其他数据的填充
	 */
	private void fillData() {
		headerTitle.setText("支付订金");
		returnLayout.setVisibility(View.VISIBLE);
		userInfoText.setText(paymentInfo.username + "("
				+ paymentInfo.mobileNumber + ")");
		orderIdText.setText(paymentInfo.ordersID);
		orderDateText.setText(paymentInfo.time);
		payeeText.setText(paymentInfo.company);
		// Each amount is shown with the ¥ sign prefixed to the raw field value.
		orderAmountText.setText("\u00A5" + paymentInfo.ordersAmount);
		payAmountText.setText("\u00A5" + paymentInfo.amount1);
		payTypeText.setText(paymentInfo.payType);
		availableAmountText.setText("\u00A5" + paymentInfo.amount2);
		otherAmountText.setText("\u00A5" + paymentInfo.otherAmount);
		totalAmountText.setText("\u00A5" + paymentInfo.totalAmount);

		// amountIsFull为否时，显示资金提示栏目，并禁用同意支付按钮
		if (paymentInfo.amountIsFull.equals("否")) {
			fundTipLayout.setVisibility(View.VISIBLE);
			agreeButton.setEnabled(false);
		}

		// Runs after the funds check, so either condition disables the button, but only this one
		// replaces its text; status must also be non-null.
		if (paymentInfo.status.equals("闭市中")) {
			agreeButton.setText("闭市中，无法支付");
			agreeButton.setEnabled(false);
		}
	}

	private void bindListeners() {
		returnLayout.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		agreeButton.setOnClickListener(this);
		refuseButton.setOnClickListener(this);
		relatedOrderView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_return_id:
			finish();
			break;
		case R.id.btn_huo_qu_yan_zheng_ma:
			requestVerificationCode();
			break;
		case R.id.btn_ju_jue_zhi_fu:
			showRefuseDialog();
			break;
		case R.id.btn_tong_yi_zhi_fu:
			// 点击同意支付，上报数据
			StatisticsReporter.report(SessionManager.getLoginKey(), 8);
			submitPayment();
			break;
		case R.id.rv_related_order:
			// 关联订单
			// 待办第一条界面，点击关联订单，上报数据
			if (listPosition == 0) {
				StatisticsReporter.report(SessionManager.getLoginKey(), 6);
			}
			// Passes both the list position and the order RID on to the related-order screen.
			Intent intent = new Intent(this, RelatedOrderActivity_.class);
			intent.putExtra("position", listPosition);
			intent.putExtra("RID", paymentInfo.RID);
			startActivity(intent);
			break;
		}
	}

	// 向服务器请求验证码
	private void requestVerificationCode() {
		// 把验证码按钮设置成倒计时状态
		codeTimer = new CountDownTimer(60000L, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates, so with 59400 ms left the button reads "59秒"; the
				// button stays disabled and grey for the whole 60 s.
				String showTime = String.valueOf(millisUntilFinished / 1000);
				getCodeButton.setText(showTime + "秒");
				getCodeButton.setBackgroundColor(Color.LTGRAY);
				getCodeButton.setEnabled(false);
			}

			@Override
			public void onFinish() {
				getCodeButton.setText("获取验证码");
				getCodeButton.setEnabled(true);
				getCodeButton.setBackgroundColor(0xff43acf5);
			}
		};
		// The countdown starts before the request is sent, so the button is locked at once and is
		// only unlocked early by resetCodeButton.
		codeTimer.start();

		// 向网络服务器发送获取验证码的请求
		Map<String, String> map = new HashMap<String, String>();
		// The session username is sent as the mobile number to receive the code.
		map.put("mobileNumber", SessionManager.getUsername());

		ApiClient.postRequest("https://app.vendor.example/User/SendCode", ApiClient.toJson(map),
				new ErrorToastHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						response = ResponseParser
								.parseObjectResponse(responseString);
						// A non-zero status stops the countdown early so the user can ask again,
						// while message 3 still shows the reply text.
						if (response.statusCode != 0) {
							resetCodeButton();
						}
						messageHandler.sendEmptyMessage(3);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// A transport failure only restores the button; no message is posted, so
						// no toast from the handler appears here.
						resetCodeButton();
					}
				});
	}

	// 验证码请求失败，把验证码恢复成初始状态
	private void resetCodeButton() {
		// codeTimer is non-null here because this is reached only from callbacks of the request
		// that created it.
		codeTimer.cancel();
		getCodeButton.setText("获取验证码");
		getCodeButton.setEnabled(true);
		getCodeButton.setBackgroundColor(this.getResources().getColor(
				R.color.btn_blue));
	}

	// 提交支付
	private void submitPayment() {
		// The password is checked first, so with both fields empty only the password prompt is
		// shown and no request is sent.
		String pay_pwd = payPwdInput.getText().toString();
		String pay_code = payCodeInput.getText().toString();
		// 检查是否填写了支付密码和验证码
		if (StringUtil.isEmpty(pay_pwd)) {
			ToastUtil.showText(this, "请输入支付密码");
		} else if (StringUtil.isEmpty(pay_code)) {
			ToastUtil.showText(this, "请输入验证码");
		} else {
			// 向网络服务器发送验证提交支付的请求
			Map<String, String> map = new HashMap<String, String>();
			map.put("loginKey", SessionManager.getLoginKey());
			map.put("RID", paymentInfo.RID);
			map.put("pwd", pay_pwd);
			map.put("captcha ", pay_code);

			// This dialog is closed either by handler case 4 after a reply or by onFailure when
			// the request fails.
			LoadingDialog.show(this, "正在支付,请稍等...");

			ApiClient.postRequest("https://app.vendor.example/Order/ConfirmPayment",
					ApiClient.toJson(map), new ErrorToastHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							response = ResponseParser
									.parseObjectResponse(responseString);
							messageHandler
									.sendEmptyMessage(4);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							LoadingDialog.dismiss();
						}
					});
		}
	}

	// 显示询问是否拒绝支付的对话框
	private void showRefuseDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window content is replaced, so the custom layout takes
		// the place of the default one.
		dialog.show();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			// 点击残忍拒绝
			@Override
			public void onClick(View v) {
				// The refusal request reuses the payment request's fields but fills pwd and
				// captcha with fixed values instead of user input.
				String pay_pwd = "123";

				String pay_code = "123";

				// 向网络服务器发送拒绝支付的请求
				Map<String, String> map = new HashMap<String, String>();
				map.put("loginKey", SessionManager.getLoginKey());
				map.put("RID", paymentInfo.RID);
				map.put("pwd", pay_pwd);
				map.put("captcha ", pay_code);

				LoadingDialog.show(ToDoListDetailActivity.this, "正在拒绝支付,请稍等...");

				ApiClient.postRequest("https://app.vendor.example/Order/RefusalPayment",
						ApiClient.toJson(map), new ErrorToastHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String responseString) {
								response = ResponseParser
										.parseObjectResponse(responseString);
								messageHandler
										.sendEmptyMessage(5);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								LoadingDialog.dismiss();
							}
						});
				// The confirm dialog closes as soon as the request is sent; the outcome arrives
				// later as message 5.
				dialog.dismiss();
			}
		});
		btnCancel.setText("我不拒绝");
		btnCancel.setOnClickListener(new View.OnClickListener() {
			// 点击我不拒绝
			@Override
			public void onClick(View v) {
				// Declining only closes the dialog; nothing is sent.
				dialog.dismiss();
			}
		});
	}

	// 显示已拒绝的对话框
	private void showRefusedPrompt() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_promot_modal, null);
		TextView message = (TextView) layout.findViewById(R.id.tv_message);
		message.setText("付款申请已拒绝");

		Window window = dialog.getWindow();
		window.setContentView(layout);
		// Neither back nor an outside touch can close the prompt, so it always stays until the
		// timer finishes.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		// onTick does nothing; with a 1500 ms span only onFinish matters, about 1.5 s after start.
		CountDownTimer countDownTimer = new CountDownTimer(1500, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				Intent intent = new Intent();
				intent.setAction("action.refresh.mainActivity");
				// Broadcasts the refresh action before this screen finishes, so listeners can
				// refresh while this screen closes.
				sendBroadcast(intent);
				dialog.dismiss();
				finish();
			}
		};

		countDownTimer.start();
	}
}
