/*
 * Shows the details of one receipt, identified by the "rid" extra, once its views are bound.
 * initAdapter attaches an empty WaterSingleAdapter to the list, then initViews sets the header and
 * calls loadDetails, which posts the login key and receipt id to the PaymentDetails endpoint while
 * a loading dialog is up. A successful response goes to showDetails, which fills the text fields,
 * gives the linked orders to the adapter, sums their two amounts and sizes the list to its rows.
 * The buttons finish the screen or open the related-order and single-receipt screens with the same
 * receipt id.
 */
package com.melvilio.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.adapter.WaterSingleAdapter;
import com.melvilio.pay.model.OrdersInfo;
import com.melvilio.pay.model.ResponseInfo;
import com.melvilio.pay.model.WaterSingleInfo;
import com.melvilio.pay.network.ApiClient;
import com.melvilio.pay.network.ErrorToastHandler;
import com.melvilio.pay.support.AmountUtil;
import com.melvilio.pay.support.LoadingDialog;
import com.melvilio.pay.support.ResponseParser;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.pay.support.ToastUtil;
import com.melvilio.util.ScreenUtil;
import com.melvilio.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.activity_receipt_details)
public class ReceiptDetailsActivity extends BaseLockActivity {

    @ViewById(R.id.tv_business_man) TextView businessMan;
    @ViewById(R.id.tv_orders_id) TextView ordersId;
    @ViewById(R.id.tv_orders_time) TextView ordersTime;
    @ViewById(R.id.tv_company) TextView company;
    @ViewById(R.id.tv_orders_amount) TextView ordersAmount;
    @ViewById(R.id.tv_other_amount) TextView otherAmount;
    @ViewById(R.id.tv_total_amount) TextView totalAmount;
    @ViewById(R.id.tv_paid_amount) TextView paidAmount;
    @ViewById(R.id.tv_settle_amount) TextView settleAmount;
    @ViewById(R.id.tv_settle_balance) TextView settleBalance;
    @ViewById(R.id.tv_refund_amount) TextView refundAmount;
    @ViewById(R.id.tv_pay_type) TextView payType;
    @ViewById(R.id.btn_single_receipt) Button singleReceiptButton;
    @ViewById(R.id.listView) ListView listView;
    @ViewById(R.id.include_header_content_tv) TextView headerContent;
    @ViewById(R.id.include_return_id) LinearLayout returnLayout;
    @ViewById(R.id.tv_total_water_single_in) TextView totalWaterSingleIn;
    @ViewById(R.id.tv_total_water_single_out) TextView totalWaterSingleOut;
    /**
     * Read from the "rid" extra, sent as "RID" in the request and passed on to both follow-up
     * screens; it stays null if the extra is absent.
     */
    @Extra("rid") String receiptId;
    /**
     * Created in initAdapter; showDetails pushes the linked orders into it, so initAdapter has to
     * run before a response is handled.
     */
    WaterSingleAdapter waterSingleAdapter;
    /**
     * Running sums of amount1 and amount2 over the linked orders, reset to 0 at the start of each
     * showDetails call.
     */
    double totalIn, totalOut;
    @ViewById(R.id.rv_related_order) View relatedOrderView;
    @ViewById(R.id.scrollView) ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews void initAdapter(){
        waterSingleAdapter = new WaterSingleAdapter(this);
        listView.setAdapter(waterSingleAdapter);
    }

    @AfterViews void initViews(){
        headerContent.setText("收款详情");
        // Making the return area visible exposes the tap target that goBack is bound to.
        returnLayout.setVisibility(View.VISIBLE);
        loadDetails();
    }

    void loadDetails(){
        // The request body is the JSON form of this two-entry map.
        Map<String, String> params = new HashMap<>();
        params.put("loginKey", SessionManager.getLoginKey());
        params.put("RID", receiptId);
        ApiClient.postRequest("https://app.shop.example/Order/PaymentDetails", ApiClient.toJson(params), new ErrorToastHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Both callbacks dismiss the loading dialog first, so it goes away whatever the
                // reply holds.
                LoadingDialog.dismiss();
                ResponseInfo<OrdersInfo> responseInfo = ResponseParser.parseOrdersResponse(responseString);
                // Status code 0 is the only success; any other code shows the server message as a
                // toast and leaves the fields as they were.
                if(responseInfo.statusCode == 0){
                    try{
                        // An exception from showDetails, such as a linked amount that
                        // Double.valueOf cannot parse, is printed and swallowed, so fields set
                        // before it keep their new text and the rest keep their old text.
                        showDetails(responseInfo.data);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showText(ReceiptDetailsActivity.this, responseInfo.message);
                }
            }

            @Override public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LoadingDialog.dismiss();
            }
        });
        // The dialog is shown after the request has been handed to ApiClient.
        LoadingDialog.showLoading(this);
    }

    /**
     * Fills every field from one response. Amounts that pass AmountUtil.isNumeric get a "¥"
     * prefix; the rest are shown as received.
     */
    void showDetails(OrdersInfo ordersInfo){
        // The button is disabled and greyed only when isSingleReceipt equals the literal compared
        // here; a null, empty or other value leaves it enabled.
        if(!StringUtil.isEmpty(ordersInfo.isSingleReceipt) && ordersInfo.isSingleReceipt.equals("否")){
            singleReceiptButton.setText("无回执单");
            singleReceiptButton.setTextColor(0xff999999);
            singleReceiptButton.setEnabled(false);
        }
        businessMan.setText(ordersInfo.username + "(" + ordersInfo.mobileNumber + ")");
        ordersId.setText(ordersInfo.ordersID);
        ordersTime.setText(ordersInfo.time);
        company.setText(ordersInfo.company);
        ordersAmount.setText(AmountUtil.isNumeric(ordersInfo.ordersAmount) ? "¥" + ordersInfo.ordersAmount : ordersInfo.ordersAmount);
        otherAmount.setText(AmountUtil.isNumeric(ordersInfo.otherAmount) ? "¥" + ordersInfo.otherAmount : ordersInfo.otherAmount);
        totalAmount.setText(AmountUtil.isNumeric(ordersInfo.totalAmount) ? "¥" + ordersInfo.totalAmount : ordersInfo.totalAmount);
        // amount2 fills the settle field, amount1 the paid field, amount3 the refund field and
        // amount4 the settle balance.
        settleAmount.setText(AmountUtil.isNumeric(ordersInfo.amount2) ? "¥" + ordersInfo.amount2 : ordersInfo.amount2);
        paidAmount.setText(AmountUtil.isNumeric(ordersInfo.amount1) ? "¥" + ordersInfo.amount1 : ordersInfo.amount1);
        refundAmount.setText(AmountUtil.isNumeric(ordersInfo.amount3) ? "¥" + ordersInfo.amount3 : ordersInfo.amount3);
        settleBalance.setText(AmountUtil.isNumeric(ordersInfo.amount4) ? "¥" + ordersInfo.amount4 : ordersInfo.amount4);
        payType.setText(ordersInfo.payType);
        // The adapter gets the list even when it is null or empty; only the totals and the height
        // below depend on it holding rows.
        waterSingleAdapter.setData(ordersInfo.linkedOrders);

        totalIn = totalOut = 0;
        if(ordersInfo.linkedOrders != null && ordersInfo.linkedOrders.size() != 0){
            for(WaterSingleInfo info : ordersInfo.linkedOrders){
                // Thousands separators are stripped before parsing: linked amount1 values
                // "1,200.50" and "300" add 1500.5 to totalIn.
                totalIn += Double.valueOf(info.amount1.replace(",", ""));
                totalOut += Double.valueOf(info.amount2.replace(",", ""));
            }
            // Sizes the list to its rows so it can sit inside the ScrollView. Three orders give a
            // height of 186 dp.
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ScreenUtil.dp2px(this, ordersInfo.linkedOrders.size() * 62);
            listView.setLayoutParams(layoutParams);
        }
        // With no linked orders both totals stay 0 and are still formatted to two places and
        // shown.
        totalWaterSingleIn.setText(StringUtil.formatDecimal(String.valueOf(totalIn), 2));
        totalWaterSingleOut.setText(StringUtil.formatDecimal(String.valueOf(totalOut), 2));
        // Returns the scroll view to its top once all content, including the resized list, has
        // been set.
        scrollView.smoothScrollTo(0, 0);
    }

    @Click(R.id.include_return_id)
    void goBack(){
        finish();
    }

    @Click(R.id.rv_related_order)
    void openRelatedOrders(){
        // The related-order screen receives the receipt id under the key "RID".
        Intent intent = new Intent(this, RelatedOrderActivity_.class);
        intent.putExtra("RID", receiptId);
        startActivity(intent);
    }

    @Click(R.id.btn_single_receipt)
    void openSingleReceipt(){
        Intent intent = new Intent(this, SingleReceiptActivity.class);
        // The single-receipt screen receives the receipt id under the key "rid".
        intent.putExtra("rid", receiptId);
        startActivity(intent);
    }
}
