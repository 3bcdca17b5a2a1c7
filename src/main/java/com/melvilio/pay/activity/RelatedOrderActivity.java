/*
 * Lists the orders linked to an id passed in the "RID" extra. After view binding, setupViews sets
 * the title, shows the back control and attaches an adapter. loadRelatedOrders posts the login key
 * and that id while a loading dialog is shown. It fills the adapter on a zero status code and
 * otherwise toasts the server's message. When the screen is launched with a "position" extra of 0,
 * it also sends a statistics report.
 */
package com.melvilio.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.adapter.RelatedOrderAdapter;
import com.melvilio.pay.model.RelatedOrderInfo;
import com.melvilio.pay.model.ResponseInfo;
import com.melvilio.pay.network.ApiClient;
import com.melvilio.pay.network.ErrorToastHandler;
import com.melvilio.pay.support.LoadingDialog;
import com.melvilio.pay.support.ResponseParser;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.pay.support.StatisticsReporter;
import com.melvilio.pay.support.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.activity_related_order)
public class RelatedOrderActivity extends BaseLockActivity {

    /**
     * Read from the launching intent before the views are bound, so it is ready when
     * loadRelatedOrders builds the request. It stays null if the intent has no "RID" extra.
     */
    @Extra("RID")
    String relatedId;

    @ViewById(R.id.include_return_id)
    View returnView;

    @ViewById(R.id.include_header_content_tv)
    TextView titleTextView;

    @ViewById(R.id.listView)
    ListView listView;

    private List<RelatedOrderInfo> orderList;
    private RelatedOrderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void setupViews() {
        titleTextView.setText(getResources().getString(R.string.title_activity_related_order));
        // Makes the back control visible on this screen.
        returnView.setVisibility(View.VISIBLE);
        adapter = new RelatedOrderAdapter(this, orderList);
        listView.setAdapter(adapter);
    }

    @AfterViews
    void loadRelatedOrders() {
        LoadingDialog.showLoading(this);

        Map<String, String> map = new HashMap<String, String>();
        map.put("loginKey", SessionManager.getLoginKey());
        // The value is null when the intent carried no "RID" extra.
        map.put("RID", relatedId);
        ApiClient.postRequest("https://service.example/Order/Relation", ApiClient.toJson(map), new ErrorToastHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LoadingDialog.dismiss();
                ResponseInfo<List<RelatedOrderInfo>> responseInfo = ResponseParser.parseRelatedOrdersResponse(responseString);
                if (responseInfo.statusCode == 0) {
                    orderList = responseInfo.data;
                    adapter.setData(orderList);
                } else {
                    ToastUtil.showText(application, responseInfo.message);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LoadingDialog.dismiss();
            }
        });

        // A missing extra defaults to 1, so only an explicit 0 sends the report, with the login
        // key and the value 7. The report is sent right after the request is posted, without
        // waiting for its result.
        int pos = getIntent().getIntExtra("position", 1);
        if(pos == 0){
            StatisticsReporter.report(SessionManager.getLoginKey(), 7);
        }
    }

    @Click(R.id.include_return_id)
    void onBackClicked() {
        finish();
    }
}
