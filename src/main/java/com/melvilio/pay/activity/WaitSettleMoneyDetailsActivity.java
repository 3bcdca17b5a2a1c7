/*
 * Loads and shows the details of one order waiting for settlement, chosen by the "rid" intent
 * extra. onCreate calls initViews, which reads rid and builds the handler, then setupHeader, which
 * sets the title and calls requestDetails. requestDetails posts loginKey and RID; on success it
 * stores the parsed data in detailsInfo and sends message 21. The handler then fills the text
 * views, attaches the related-order list and scrolls to the top.
 */
package com.melvilio.pay.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.adapter.RelatedOrderAdapter;
import com.melvilio.pay.network.ErrorToastHandler;
import com.melvilio.pay.network.ApiClient;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.pay.support.LoadingDialog;
import com.melvilio.pay.support.AmountUtil;
import com.melvilio.pay.support.ToastUtil;
import com.melvilio.pay.support.ResponseParser;
import com.melvilio.pay.model.ResponseInfo;
import com.melvilio.pay.model.WaitSettleMoneyDetailsInfo;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class WaitSettleMoneyDetailsActivity extends BaseLockActivity implements View.OnClickListener {
    //标题栏
    private TextView headerTitleTv;
    private LinearLayout returnLayout;

    /**
     * Sent as is in the request; it is null if the previous screen did not pass "rid".
     */
    private String rid;//从上级页面传递过来
    private ScrollView scrollView;

    /**
     * Written by the network callback just before message 21 is sent, and read by the handler on
     * the main thread.
     */
    private WaitSettleMoneyDetailsInfo detailsInfo;

    private Handler handler;

    //控件
    private ListView detailListView;
    private RelatedOrderAdapter adapter;

    private TextView businessManTv, orderIdTv, orderTimeTv, companyTv, orderAmountTv;
    private TextView otherAmountTv, totalAmountTv,waitSettleMoneyTv, applySettleMoneyTv, settleMoneyTv, payTypeTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_settle_money_details);
        initViews();
        setupHeader();
        bindListeners();
    }

    private void bindListeners() {
        returnLayout.setOnClickListener(this);
    }

    private void initViews() {
        //得到选中的rid
        rid = getIntent().getStringExtra("rid");
        //初始化控件
        businessManTv = (TextView) findViewById(R.id.business_man_tv);
        orderIdTv = (TextView) findViewById(R.id.oders_id_tv);
        orderTimeTv = (TextView) findViewById(R.id.oders_time_tv);
        companyTv = (TextView) findViewById(R.id.company_tv);
        orderAmountTv = (TextView) findViewById(R.id.oders_amout_tv);
        otherAmountTv = (TextView) findViewById(R.id.tv_other_amount);
        totalAmountTv = (TextView) findViewById(R.id.tv_total_amount);

        waitSettleMoneyTv = (TextView) findViewById(R.id.tv_wait_settle_money);
        applySettleMoneyTv = (TextView) findViewById(R.id.apply_settle_money_tv);
        settleMoneyTv = (TextView) findViewById(R.id.settle_money_tv);
        payTypeTv = (TextView) findViewById(R.id.pay_type_tv);

        headerTitleTv = (TextView) findViewById(R.id.include_header_content_tv);
        returnLayout = (LinearLayout) findViewById(R.id.include_return_id);
        detailListView = (ListView) findViewById(R.id.listView);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Only message 21 is handled; requestDetails is the only sender.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 21:
                        // If no data was parsed, every field is skipped, but the scroll below
                        // still runs.
                        if (detailsInfo != null) {
                            businessManTv.setText(detailsInfo.username + "(" + detailsInfo.mobileNumber + ")");
                            orderIdTv.setText(detailsInfo.ordersID);
                            orderTimeTv.setText(detailsInfo.time);
                            companyTv.setText(detailsInfo.company);
                            // The ¥ prefix is added only when AmountUtil.isNumeric accepts the
                            // value; for example "100.00" shows as "¥100.00", and non-numeric text
                            // is shown unchanged.
                            orderAmountTv.setText(AmountUtil.isNumeric(detailsInfo.ordersAmount) ? "¥"
                                    + detailsInfo.ordersAmount : detailsInfo.ordersAmount);
                            otherAmountTv.setText(AmountUtil.isNumeric(detailsInfo.otherAmount) ? "¥"
                                    + detailsInfo.otherAmount : detailsInfo.otherAmount);
                            totalAmountTv.setText( AmountUtil.isNumeric(detailsInfo.totalAmount)? "¥"
                                    + detailsInfo.totalAmount : detailsInfo.totalAmount);

                            waitSettleMoneyTv.setText(AmountUtil.isNumeric(detailsInfo.amount1) ? "¥"
                                    + detailsInfo.amount1 : detailsInfo.amount1);
                            applySettleMoneyTv.setText(AmountUtil.isNumeric(detailsInfo.amount2) ? "¥"
                                    + detailsInfo.amount2 : detailsInfo.amount2);
                            settleMoneyTv.setText(AmountUtil.isNumeric(detailsInfo.amount3) ? "¥"
                                    + detailsInfo.amount3 : detailsInfo.amount3);
                            payTypeTv.setText(detailsInfo.payType);

                            // A new RelatedOrderAdapter is made from the list each time, and only
                            // when the list is not null.
                            if (detailsInfo.list != null) {
                                adapter = new RelatedOrderAdapter(WaitSettleMoneyDetailsActivity.this, detailsInfo.list);
                                detailListView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // Moves the scroll view back to the top once the content has been filled
                        // in.
                        scrollView.smoothScrollTo(0, 0);
                        break;
                }
            }
        };
    }

    //初始化标题栏并请求数据
    private void setupHeader(){
        headerTitleTv.setText("待结算订单");
        returnLayout.setVisibility(View.VISIBLE);
        // Called from onCreate, so the details are requested once each time the screen is created.
        requestDetails();
    }

    //请求数据
    private void requestDetails(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginKey", SessionManager.getLoginKey());
        params.put("RID", rid);
        ApiClient.postRequest("https://app.merchant.example/Funds/WaitSettleMoneyDetails", ApiClient.toJson(params), new ErrorToastHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LoadingDialog.dismiss();
                ResponseInfo<WaitSettleMoneyDetailsInfo> response = ResponseParser.parseWaitSettleDetailsResponse(responseString);
                // A statusCode of 0 means success; otherwise the server message is shown and
                // detailsInfo is left as it was.
                if (response.statusCode == 0){
                    detailsInfo = response.data;
                    handler.sendEmptyMessage(21);
                }else {
                    ToastUtil.showText(WaitSettleMoneyDetailsActivity.this, response.message);
                }
                LoadingDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LoadingDialog.dismiss();
            }
        });
        // The loading indicator is shown after postRequest returns; each callback dismisses it.
        LoadingDialog.showLoading(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back area is registered as a click target, so this is the only case.
        switch (v.getId()){
            case R.id.include_return_id://返回
                finish();
                break;
        }
    }
}
