/*
 * Shows one company's payment orders for a single month as a paged pull-to-refresh list. A pull
 * from the top or a month change reloads page 0 and replaces orderList. A pull from the bottom
 * asks for the next page and appends it, and pageIndex steps back when that page is refused, fails
 * or comes back empty. Each request disables the month buttons until one of its callbacks
 * re-enables them and ends the pull animation. Tapping a row opens that order's detail screen by
 * its RID.
 */
package com.melvilio.pay.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.adapter.PaymentCompanyOrderAdapter;
import com.melvilio.pay.network.ApiClient;
import com.melvilio.pay.network.ErrorToastHandler;
import com.melvilio.pay.support.MonthUtils;
import com.melvilio.pay.support.ResponseParser;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.pay.support.ToastUtil;
import com.melvilio.pay.model.PaymentCompanyOrderInfo;
import com.melvilio.pay.model.PaymentListInfo;
import com.melvilio.pay.model.ResponseInfo;
import com.melvilio.pay.widget.pulltorefresh.library.PullToRefreshBase;
import com.melvilio.pay.widget.pulltorefresh.library.PullToRefreshListView;
import com.melvilio.util.StringUtil;
import com.melvilio.util.TimeUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.activity_payment_company_order)
public class PaymentCompanyOrderListActivity extends BaseLockActivity implements PullToRefreshBase.OnRefreshListener {

    @ViewById(R.id.listView)
    PullToRefreshListView listView;
    @ViewById(R.id.tv_month)
    TextView monthText;
    @ViewById(R.id.btn_last_month)
    View lastMonthButton;
    @ViewById(R.id.btn_next_month)
    View nextMonthButton;

    /**
     * Defaults to the present month and is replaced by the currentMonth intent extra when one is
     * given. It is sent as time and compared with the present month to decide whether the
     * next-month button shows.
     */
    @Extra("currentMonth")
    String currentMonth = MonthUtils.currentMonth(); // 当前月份
    @Extra("company")
    String company; //公司名称
    private PaymentCompanyOrderAdapter adapter;
    /**
     * Zero-based page last requested. onRefresh sets or steps it, and the callbacks and showOrders
     * step it back by one when a load-more brings nothing new.
     */
    private int pageIndex = 0;

    LayoutInflater inflater;

    /**
     * Null until the first successful load or a month change. showOrders replaces it or appends to
     * it and hands it to the adapter, and openOrderDetail reads from it by position.
     */
    List<PaymentCompanyOrderInfo> orderList;

    @ViewById(R.id.include_header_content_tv)
    TextView headerTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = getLayoutInflater();
    }

    /**
     * 初始化views
     */
    @AfterViews
    void initViews() {
        // On a fresh start orderList is still null here; later lists reach the adapter through
        // setData in showOrders, onFailure and reloadForMonth.
        adapter = new PaymentCompanyOrderAdapter(this, orderList);
        listView.setAdapter(adapter);
        // 加载及翻页
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        // One listener serves both pull directions; onRefresh tells them apart with
        // isPullFromStart.
        listView.setOnRefreshListener(this);
        View emptyView = inflater.inflate(R.layout.view_no_data_fragment, null);
        listView.setEmptyView(emptyView);

        headerTitle.setText(company);
    }

    @AfterViews
    void initHeader() {
        // Only the first setup starts a load, because orderList stays null until a response or a
        // month change fills it.
        if (orderList == null){
            loadOrders(pageIndex, currentMonth, true);
        }

        monthText.setText(MonthUtils.toChineseMonth(currentMonth));

        // 如果currentMonth为当前月份，则nextMonthButton不可见
        nextMonthButton.setVisibility(StringUtil.isEqual(currentMonth, MonthUtils.currentMonth())
                ? View.INVISIBLE : View.VISIBLE);
    }


    /**
     * 加载订单列表
     *
     * @param pageIndex
     * @param time
     */
    void loadOrders(final int pageIndex, String time, final boolean isRefresh) {
        // The month buttons stay disabled until onSuccess or onFailure re-enables them, so
        // currentMonth can't change while this page is in flight.
        setControlsEnabled(false);
        Map<String, Object> map = new HashMap<>();
        map.put("loginKey", SessionManager.getLoginKey());
        map.put("pageIndex", pageIndex);
        // pageIndex and pageSize are sent as given. Nothing counts the rows per page, so only an
        // empty page stops load-more.
        map.put("pageSize", 15);
        map.put("company", company);

        map.put("time", time);

        // The pageIndex parameter shadows the field, so the callbacks reach the field through the
        // outer-class reference.
        ApiClient.postRequest("https://app.pay-service.example/Order/PaymentDetailsList", ApiClient.toJson(map), new ErrorToastHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ResponseInfo<PaymentListInfo<PaymentCompanyOrderInfo>> responseInfo = ResponseParser.parsePaymentCompanyOrdersResponse(responseString);
                // A statusCode of 0 is the only success; any other code shows the server's message
                // instead.
                if (responseInfo.statusCode == 0) {
                    // When isRefresh is true (or nothing is loaded yet) this page replaces
                    // orderList; when false it is appended.
                    showOrders(responseInfo.data.list, isRefresh);
                } else {
                    ToastUtil.showText(PaymentCompanyOrderListActivity.this, responseInfo.message);
                    // A refused load-more undoes the step from onRefresh, so the next pull asks
                    // for the same page again.
                    if (!isRefresh) PaymentCompanyOrderListActivity.this.pageIndex--;
                }
                // Runs on both branches, re-enabling the month buttons and ending the pull
                // indicator.
                setControlsEnabled(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                setControlsEnabled(true);
                if (!isRefresh) PaymentCompanyOrderListActivity.this.pageIndex--;
                adapter.setData(orderList);
            }
        });
    }

    /**
     * 显示订单
     *
     * @param infoList
     */
    void showOrders(List<PaymentCompanyOrderInfo> infoList, boolean isRefresh) {
        // With nothing loaded yet (the first load failed) a load-more page starts the list.
        if (isRefresh || orderList == null) {
            orderList = infoList;
        } else if (infoList != null) {
            // On a load-more, a null page leaves the list untouched and keeps the stepped-up
            // pageIndex.
            orderList.addAll(infoList);
            // An empty page adds nothing, shows the no-more-data toast and steps pageIndex back.
            // For example, with pages 0 and 1 shown, a pull up asks for page 2; an empty result
            // resets pageIndex to 1, so the next pull asks for page 2 again.
            if (infoList != null && infoList.size() == 0) {
                ToastUtil.showToast(this, R.string.no_more_data);
                pageIndex--;
            }
        }
        adapter.setData(orderList);
    }


    /**
     * 刷新
     *
     * @param refreshView
     *
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A pull from the top, or any pull while nothing is listed, restarts at page 0; a pull
        // from the bottom with rows shown asks for the next page. isRefresh follows only the pull
        // direction, so a bottom pull on an empty list loads page 0 and appends it.
        if (listView.isPullFromStart() || orderList == null || orderList.size() == 0) {
            pageIndex = 0;
        } else {
            pageIndex++;
        }
        loadOrders(pageIndex, currentMonth, listView.isPullFromStart());
    }

    /**
     * 设置请求前后控件不可点击
     *
     * @param isCompleted
     */
    void setControlsEnabled(boolean isCompleted) {
        // Both month buttons follow the flag, including the next-month button while it is hidden.
        lastMonthButton.setEnabled(isCompleted);
        nextMonthButton.setEnabled(isCompleted);
        if (isCompleted) {
            // Only completion ends the pull animation; disabling the buttons at request start
            // leaves it running.
            listView.onRefreshComplete();
        }
    }

    /**
     * 上个月
     */
    @Click(R.id.btn_last_month)
    void previousMonth() {
        currentMonth = MonthUtils.previousMonth(currentMonth);
        reloadForMonth();
    }

    /**
     * 下个月
     */
    @Click(R.id.btn_next_month)
    void nextMonth() {
        currentMonth = MonthUtils.nextMonth(currentMonth);
        reloadForMonth();
    }

    /**
     * Shared by both month buttons. It clears the list, relabels the month, recomputes the
     * next-month button's visibility and requests page 0 of the new month as a refresh.
     */
    void reloadForMonth(){
        pageIndex = 0;
        // An empty list rather than null, so openOrderDetail and the append path in showOrders
        // have a list to work on before the response arrives.
        orderList = new LinkedList<>();
        // The old month's rows go at once, so none of them can be tapped.
        adapter.setData(orderList);
        monthText.setText(MonthUtils.toChineseMonth(currentMonth));
        // 如果currentMonth为当前月份，则nextMonthButton不可见
        nextMonthButton.setVisibility(StringUtil.isEqual(currentMonth, MonthUtils.currentMonth())
                ? View.INVISIBLE : View.VISIBLE);
        loadOrders(pageIndex, currentMonth, true);
    }

    /**
     * 进入订单详情
     *
     * @param position
     */
    @ItemClick(R.id.listView)
    void openOrderDetail(int position) {
        // Positions from the list run one ahead of orderList, so position 1 reads orderList index
        // 0.
        String rid = orderList.get(position - 1).RID;
        PaymentDetailsActivity_.builder(this).rid(rid).start();
    }

    // 返回按钮
    @Click(R.id.include_return_id)
    void goBack() {
        finish();
    }

    /**
     * 显示第一条记录
     */
    //点击列表头部，滑动到列表顶部。
    private long lastClickTime = 0;
    /**
     * Needs two taps on the title within 500 ms. A tap at 1000 ms stores the time, and a tap at
     * 1300 ms (300 ms later) jumps to the first row. The stored time changes only on a slow tap,
     * so each quick tap after it is measured from that same tap.
     */
    @Click(R.id.include_header_content_tv)
    public void scrollToTop(){
        // 判断两次点击的间隔，如果不大于500毫秒，则认为是双击事件
        long time = TimeUtil.currentTimeMillis();
        if (time - lastClickTime > 500L) {
            lastClickTime = time;
        } else {
            listView.getRefreshableView().setSelection(0);
        }
    }
}
