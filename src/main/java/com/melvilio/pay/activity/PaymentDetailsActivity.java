/*
 * Loads one payment order by its RID and fills the detail screen with the order fields, amounts,
 * handler and payment type. It also lists the linked entries and sums their two amount columns
 * into totals. initList must create the adapter before initHeader starts the request, since
 * showOrder hands the linked entries to it. A loading dialog covers the request, and both
 * callbacks dismiss it. Buttons open the related-order screen and the receipt screen with the same
 * RID.
 */
package com.melvilio.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.adapter.WaterSingleAdapter;
import com.melvilio.pay.network.ApiClient;
import com.melvilio.pay.network.ErrorToastHandler;
import com.melvilio.pay.support.AmountUtil;
import com.melvilio.pay.support.LoadingDialog;
import com.melvilio.pay.support.ResponseParser;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.pay.support.ToastUtil;
import com.melvilio.pay.model.OrdersInfo;
import com.melvilio.pay.model.ResponseInfo;
import com.melvilio.pay.model.WaterSingleInfo;
import com.melvilio.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.activity_payment_details)
public class PaymentDetailsActivity extends BaseLockActivity {

    @ViewById(R.id.scrollView)
    ScrollView scrollView;

    //订单ID
    @ViewById(R.id.tv_orders_id)
    TextView ordersIdText;
    //订单金额
    @ViewById(R.id.tv_orders_amount)
    TextView ordersAmountText;
    //其他金额
    @ViewById(R.id.tv_other_amount)
    TextView otherAmountText;
    //合计金额
    @ViewById(R.id.tv_total_amount)
    TextView totalAmountText;

    //付款方式
    @ViewById(R.id.tv_pay_type) TextView payTypeText;

    //联动水单列表
    @ViewById(R.id.listView) ListView listView;
    @ViewById(R.id.include_header_content_tv)
    TextView headerTitle;//标题
    @ViewById(R.id.include_return_id)
    LinearLayout returnLayout;//返回
    //联动水单收入总计
    @ViewById(R.id.tv_total_water_single_in) TextView totalWaterInText;
    //联动水单支出总计
    @ViewById(R.id.tv_total_water_single_out) TextView totalWaterOutText;

    @ViewById(R.id.btn_single_receipt)
    Button singleReceiptButton;
    //订单时间
    @ViewById(R.id.tv_orders_time) TextView ordersTimeText;
    //公司名称
    @ViewById(R.id.tv_company) TextView companyText;
    //金额信息
    //结算金额
    @ViewById(R.id.tv_settle_amount) TextView mtSettleAmount;
    //已付金额
    @ViewById(R.id.tv_paid_amount) TextView mtPaidAmount;
    //退款金额
    @ViewById(R.id.tv_refund_amount) TextView mtRefundAmount;
    //已结算余额
    @ViewById(R.id.tv_settle_balance) TextView mtSettleBalance;
    //经办人
    @ViewById(R.id.tv_business_man) TextView mtBusinessMan;
    /**
     * Read from the intent before the views are bound. It is sent as RID in the request and passed
     * on to both follow-up screens.
     */
    @Extra("rid")
    String rid; // 交易订单RID

    @ViewById(R.id.rv_related_order)
    View relatedOrderView;//关联
    WaterSingleAdapter waterSingleAdapter;
    /**
     * Running sums of amount1 and amount2 across the linked entries. Both are reset at the start
     * of each showOrder, so a second response doesn't add onto the first.
     */
    double totalInAmount;
    double totalOutAmount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // 列表
    @AfterViews
    void initList() {
        waterSingleAdapter = new WaterSingleAdapter(this);
        listView.setAdapter(waterSingleAdapter);
    }
    //标题栏，并加载详情
    @AfterViews
    void initHeader(){
        headerTitle.setText("付款详情");
        returnLayout.setVisibility(View.VISIBLE);
        loadDetails();
    }

    /**
     * 请求订单详情
     */
    void loadDetails() {
        Map<String, String> map = new HashMap<>();
        map.put("loginKey", SessionManager.getLoginKey());
        map.put("RID", rid);

        // The dialog is shown right after the request is handed off, and onSuccess and onFailure
        // both dismiss it.
        ApiClient.postRequest("https://app.pay-service.example/Order/PaymentDetails", ApiClient.toJson(map),
                new ErrorToastHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        LoadingDialog.dismiss();
                        ResponseInfo<OrdersInfo> responseInfo =
                                ResponseParser.parseOrdersResponse(responseString);
                        if (responseInfo .statusCode == 0) {
                            // Any exception while filling the views is printed and swallowed. A
                            // field that Double.valueOf can't parse therefore leaves the screen
                            // partly filled, with the dialog already gone.
                            try {
                                showOrder(responseInfo.data);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A non-zero status shows the server's message and leaves the views
                            // unfilled.
                            ToastUtil.showText(PaymentDetailsActivity.this,responseInfo.message);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        LoadingDialog.dismiss();
                    }
                });
        LoadingDialog.showLoading(this);
    }

    /**
     * 显示订单详情
     *
     * @param ordersInfo
     */
    void showOrder(OrdersInfo ordersInfo) {
        //加载单回执状态
        if (!StringUtil.isEmpty(ordersInfo.isSingleReceipt)&&ordersInfo.isSingleReceipt.equals("否")) {
            // Only a non-empty value equal to "否" disables the button; any other value leaves it
            // as the layout defines it.
            singleReceiptButton.setText("无回执单");
            singleReceiptButton.setTextColor(0xff999999);
            singleReceiptButton.setEnabled(false);
        }

        //经办人姓名（手机号）
        mtBusinessMan.setText(ordersInfo.username + "(" + ordersInfo.mobileNumber + ")");
        //订单ID
        ordersIdText.setText(ordersInfo.ordersID);

        //订单时间
        ordersTimeText.setText(ordersInfo.time);
        //公司名称
        companyText.setText(ordersInfo.company);
        //订单金额
        ordersAmountText.setText(AmountUtil.isNumeric(ordersInfo.ordersAmount) ? "¥" + ordersInfo.ordersAmount : ordersInfo.ordersAmount);

        //其他金额
        otherAmountText.setText(AmountUtil.isNumeric(ordersInfo.otherAmount) ? "¥" + ordersInfo.otherAmount : ordersInfo.otherAmount);

        //合计金额
        totalAmountText.setText(AmountUtil.isNumeric(ordersInfo.totalAmount) ? "¥" + ordersInfo.totalAmount : ordersInfo.totalAmount);

        // ¥ is prefixed only when AmountUtil.isNumeric accepts the text, so "120.00" shows as
        // ¥120.00, while a non-numeric value shows as sent. amount2 fills the settle field and
        // amount1 the paid field.
        mtSettleAmount.setText(AmountUtil.isNumeric(ordersInfo.amount2) ? "¥" + ordersInfo.amount2 : ordersInfo.amount2);
        mtPaidAmount.setText(AmountUtil.isNumeric(ordersInfo.amount1) ? "¥" + ordersInfo.amount1 : ordersInfo.amount1);
        //退款金额
        mtRefundAmount.setText(AmountUtil.isNumeric(ordersInfo.amount3) ? "¥" + ordersInfo.amount3 : ordersInfo.amount3);
        //已结算余额
        mtSettleBalance.setText(AmountUtil.isNumeric(ordersInfo.amount4) ? "¥" + ordersInfo.amount4 : ordersInfo.amount4);
        //付款方式
        payTypeText.setText(ordersInfo.payType);

        //联动水单
        waterSingleAdapter.setData(ordersInfo.linkedOrders);
        totalInAmount = 0;
        totalOutAmount = 0;
        // A null or empty linked list leaves both totals at zero.
        if (ordersInfo.linkedOrders != null && ordersInfo.linkedOrders.size() != 0) {
            for (WaterSingleInfo t : ordersInfo.linkedOrders) {
                // Commas are stripped before parsing, so "1,250.50" adds 1250.5. An empty or
                // non-numeric amount throws, and the try in loadDetails catches it before the
                // totals are shown.
                totalInAmount += Double.valueOf(t.amount1.replace(",", ""));
                totalOutAmount += Double.valueOf(t.amount2.replace(",", ""));
            }
        }

        // Each total becomes a string first, for example 1250.5 becomes "1250.5", and then goes to
        // StringUtil.formatDecimal with 2.
        totalWaterInText.setText(StringUtil.formatDecimal(String.valueOf(totalInAmount), 2));
        totalWaterOutText.setText(StringUtil.formatDecimal(String.valueOf(totalOutAmount), 2));
        // Returns the view to the top once the content has been replaced.
        scrollView.smoothScrollTo(0, 0);
    }

    // 返回
    @Click(R.id.include_return_id)
    void goBack() {
        finish();
    }

    @Click(R.id.rv_related_order)
    void openRelatedOrders(){
        Intent intent = new Intent(PaymentDetailsActivity.this, RelatedOrderActivity_.class);
        // The key here is "RID" while openReceipt uses "rid"; each must match the key its target
        // screen reads.
        intent.putExtra("RID", rid);
        startActivity(intent);

    }

    //付款详情-单回执
    @Click(R.id.btn_single_receipt)
    void openReceipt(){
        Intent intent = new Intent(PaymentDetailsActivity.this, SingleReceiptActivity.class);
        intent.putExtra("rid", rid);
        startActivity(intent);
    }

}
