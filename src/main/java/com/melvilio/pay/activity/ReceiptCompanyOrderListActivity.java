/*
 * Lists one company's receipt orders for one month, fifteen per page, with pull-to-refresh at both
 * ends, month stepping, a back button, and a double tap on the title that returns to the top. The
 * company and starting month arrive as intent extras, and the company is sent with every request.
 * Paging runs in one cycle: onRefresh or reloadForMonth sets pageIndex and calls requestPage. Its
 * callback either passes the page to applyPage or steps a load-more index back. Tapping a row
 * opens that receipt's details by its RID.
 */
package com.melvilio.pay.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.adapter.PaymentCompanyOrderAdapter;
import com.melvilio.pay.network.ErrorToastHandler;
import com.melvilio.pay.network.ApiClient;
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

/**
 * 某公司的收款单列表。按月查看。
 */
@EActivity(R.layout.activity_receipt_company_order)
public class ReceiptCompanyOrderListActivity extends BaseLockActivity implements
        PullToRefreshBase.OnRefreshListener {

    @ViewById(R.id.listView)
    PullToRefreshListView listView;

    @ViewById(R.id.tv_month)
    TextView monthText;

    @ViewById(R.id.btn_last_month)
    View lastMonthButton;

    @ViewById(R.id.btn_next_month)
    View nextMonthButton;

    @ViewById(R.id.include_header_content_tv)
    TextView headerText;

    /**
     * Company name, shown in the header and sent as company in each request.
     */
    @Extra("company")
    String company;

    /**
     * Starts as the current month and is replaced by the currentMonth extra when one is supplied.
     */
    @Extra("currentMonth")
    String currentMonth = MonthUtils.currentMonth();

    /**
     * Rows on screen; null until the first page arrives, and loadMonthData fetches only in that
     * state.
     */
    List<PaymentCompanyOrderInfo> orders;
    LayoutInflater layoutInflater;
    private PaymentCompanyOrderAdapter adapter;
    private int pageIndex = 0;
    /**
     * Time of the tap that last opened a double-tap window; starting at 0 means the first tap
     * always opens one.
     */
    private long lastClickTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutInflater = getLayoutInflater();
    }

    @AfterViews
    void initViews() {

        adapter = new PaymentCompanyOrderAdapter(this, orders);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);

        View emptyView = layoutInflater.inflate(R.layout.view_no_data_fragment,
                null);
        listView.setEmptyView(emptyView);

        // The header shows the company passed in, and tapping it feeds onHeaderClick.
        headerText.setText(company);
    }

    @AfterViews
    void loadMonthData() {

        // The month is not chosen here, because the extra or the field default has already set it.
        if (orders == null)
            requestPage(pageIndex, currentMonth, true);

        monthText.setText(MonthUtils.toChineseMonth(currentMonth));
        nextMonthButton.setVisibility(StringUtil.isEqual(currentMonth,
                MonthUtils.currentMonth()) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Same request shape as a payment page, with company added; isRefresh is captured for the
     * callback to choose replace or append and whether to roll the index back.
     */
    void requestPage(int pageIndex, String time, final boolean isRefresh) {

        // The month buttons stay disabled until a callback re-enables them, so month changes
        // cannot overlap a pending page.
        setControlsEnabled(false);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("loginKey", SessionManager.getLoginKey());
        map.put("pageIndex", pageIndex);
        map.put("pageSize", 15);
        map.put("company", company);
        map.put("time", time);

        String url = "https://app.service.example/Order/ReceiptDetailsList";
        ApiClient.postRequest(url, ApiClient.toJson(map),
                new ErrorToastHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {

                        ResponseInfo<PaymentListInfo<PaymentCompanyOrderInfo>> responseInfo = ResponseParser
                                .parsePaymentCompanyOrdersResponse(responseString);
                        // A statusCode of 0 means success; any other value carries a message that
                        // is toasted instead.
                        if (responseInfo.statusCode == 0)
                            applyPage(responseInfo.data.list, isRefresh);
                        else {
                            ToastUtil.showText(
                                    ReceiptCompanyOrderListActivity.this,
                                    responseInfo.message);
                            // A refused load-more undoes the step from onRefresh, so the next
                            // pull asks for the same page again.
                            if (!isRefresh) ReceiptCompanyOrderListActivity.this.pageIndex--;
                        }

                        setControlsEnabled(true);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        setControlsEnabled(true);
                        if (!isRefresh) ReceiptCompanyOrderListActivity.this.pageIndex--;

                        // After a failure the adapter gets the unchanged orders again.
                        adapter.setData(orders);
                    }

                });
    }

    void applyPage(List<PaymentCompanyOrderInfo> orderList, boolean isRefresh) {

        // A refresh, or a page while nothing is loaded yet, replaces the list with the server's
        // list; otherwise the page is appended.
        if (isRefresh || orders == null) {
            orders = orderList;
        } else if (orderList != null) {
            orders.addAll(orderList);

            // Example: page 3 is asked for and comes back empty, so pageIndex returns to 2 and the
            // next bottom pull asks for page 3 again. A null page in append mode leaves the rows
            // and index as they are.
            if (orderList != null && orderList.size() == 0) {
                ToastUtil.showToast(this, R.string.no_more_data);
                pageIndex--;
            }
        }

        adapter.setData(orders);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {

        // The index advances only when isPullFromStart() is false and rows are already shown; any
        // other pull restarts at page 0, and isPullFromStart() also chooses replace over append.
        if (!listView.isPullFromStart() && orders != null
                && orders.size() != 0)
            pageIndex++;
        else
            pageIndex = 0;

        // Example: with 15 orders shown and pageIndex 1, a bottom pull sends page 2 and appends
        // it; a top pull sends page 0 and replaces the list.
        requestPage(pageIndex, currentMonth, listView.isPullFromStart());
    }

    /**
     * true, after a response, re-enables both month buttons and ends the refresh spinner; false
     * only disables the buttons.
     */
    void setControlsEnabled(boolean isCompleted) {
        lastMonthButton.setEnabled(isCompleted);
        nextMonthButton.setEnabled(isCompleted);

        if (isCompleted)
            listView.onRefreshComplete();
    }

    @Click(R.id.btn_last_month)
    void onLastMonthClick() {

        currentMonth = MonthUtils.previousMonth(currentMonth);
        reloadForMonth();
    }

    @Click(R.id.btn_next_month)
    void onNextMonthClick() {

        currentMonth = MonthUtils.nextMonth(currentMonth);
        reloadForMonth();
    }

    /**
     * Starts the shown month over: page 0, an empty list, a new label and next-button state, then
     * a replacing request for the same company.
     */
    void reloadForMonth() {

        pageIndex = 0;
        orders = new LinkedList<PaymentCompanyOrderInfo>();
        // The old month's rows go at once, so none of them can be tapped.
        adapter.setData(orders);
        monthText.setText(MonthUtils.toChineseMonth(currentMonth));
        nextMonthButton.setVisibility(StringUtil.isEqual(currentMonth,
                MonthUtils.currentMonth()) ? View.INVISIBLE : View.VISIBLE);

        requestPage(pageIndex, currentMonth, true);
    }

    @ItemClick(R.id.listView)
    void onListItemClick(int position) {

        // The position is one ahead of the list index, so position 1 reads orders.get(0); its RID
        // picks the receipt to open.
        String rid = orders.get(position - 1).RID;
        ReceiptDetailsActivity_.builder(this).receiptId(rid).start();
    }

    @Click(R.id.include_return_id)
    void onBackClick() {
        // The include_return_id view closes this screen.
        finish();
    }

    // 双击标题回到列表顶部
    @Click(R.id.include_header_content_tv)
    public void onHeaderClick() {
        long currentTime = TimeUtil.currentTimeMillis();
        // Example: a tap at 1000 ms stores 1000, and a tap at 1300 (300 ms later) scrolls to the
        // top. The stored time is not updated on a scroll, so a tap at 1400 also scrolls, while
        // one at 1600 (600 ms) opens a new window.
        if (currentTime - lastClickTime > 500) {
            lastClickTime = currentTime;
        } else
            listView.getRefreshableView().setSelection(0);
    }

}
