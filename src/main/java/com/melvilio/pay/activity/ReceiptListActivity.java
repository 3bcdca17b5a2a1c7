/*
 * Lists receipt entries for one month, fifteen per page, in a pull-to-refresh list that can be
 * pulled from either end. contracts, pageIndex and currentMonth are shared by all methods: a pull
 * from the start or a month change reloads page 0 and replaces the list, a pull from the end asks
 * for the next page and appends it, and a failed or empty appended page steps pageIndex back. The
 * month buttons are disabled while a request is pending, and the next-month button is hidden on
 * the current month. Tapping a row opens that company's orders for the month, and a TabEvent for
 * main_tab3 scrolls to the top while the screen is started.
 */
package com.melvilio.pay.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.adapter.ContractAdapter;
import com.melvilio.pay.event.TabEvent;
import com.melvilio.pay.model.ContractInfo;
import com.melvilio.pay.model.PaymentListInfo;
import com.melvilio.pay.model.ResponseInfo;
import com.melvilio.pay.network.ApiClient;
import com.melvilio.pay.network.ErrorToastHandler;
import com.melvilio.pay.support.MonthUtils;
import com.melvilio.pay.support.ResponseParser;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.pay.support.ToastUtil;
import com.melvilio.pay.widget.pulltorefresh.library.PullToRefreshBase;
import com.melvilio.pay.widget.pulltorefresh.library.PullToRefreshListView;
import com.melvilio.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.activity_payment_list)
public class ReceiptListActivity extends BaseLockActivity implements PullToRefreshBase.OnRefreshListener {

    @ViewById(R.id.listView) PullToRefreshListView listView;
    @ViewById(R.id.tv_month) TextView monthText;
    @ViewById(R.id.btn_last_month) View lastMonthButton;
    @ViewById(R.id.btn_next_month) View nextMonthButton;
    /**
     * Null until a response or a month change assigns it; several methods read null as nothing
     * loaded yet.
     */
    List<ContractInfo> contracts;
    /**
     * Set in onCreate, before the views are bound, because initAdapter inflates the empty view
     * with it.
     */
    LayoutInflater layoutInflater;
    private ContractAdapter contractAdapter;
    /**
     * Month string in the form MonthUtils works with; set on the first initMonth and moved by the
     * month buttons.
     */
    private String currentMonth;
    /**
     * Zero-based page of the latest request; onRefresh moves it forward and the response handlers
     * step it back.
     */
    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutInflater = getLayoutInflater();
    }

    @AfterViews void initAdapter(){
        // contracts may still be null here; rows reach the adapter later through setData.
        contractAdapter = new ContractAdapter(this, contracts);
        listView.setAdapter(contractAdapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);

        // Inflated without a parent and then set as the list's empty view.
        View emptyView = layoutInflater.inflate(R.layout.view_no_data_fragment, null);
        listView.setEmptyView(emptyView);
    }

    @AfterViews
    void initMonth(){
        // Only a binding with nothing loaded picks the current month and loads page 0 as a
        // refresh; otherwise currentMonth is kept and only shown again.
        if(contracts == null){
            currentMonth = MonthUtils.currentMonth();
            loadReceipts(pageIndex, currentMonth, true);
        }
        monthText.setText(MonthUtils.toChineseMonth(currentMonth));
        // The next-month button is hidden on the current month, so browsing cannot go past it.
        nextMonthButton.setVisibility(StringUtil.isEqual(currentMonth, MonthUtils.currentMonth()) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The pageIndex parameter shadows the field, so the callbacks name
     * ReceiptListActivity.this.pageIndex to step the field back.
     */
    void loadReceipts(int pageIndex, String time, final boolean isRefresh) {
        // Disabling the month buttons here keeps currentMonth fixed until one of the callbacks
        // re-enables them.
        setLoadingComplete(false);
        Map<String, Object> data = new HashMap<>();
        data.put("loginKey", SessionManager.getLoginKey());
        data.put("pageIndex", pageIndex);
        data.put("pageSize", 15);
        data.put("time", time);
        ApiClient.postRequest("https://app.shop.example/Order/ReceiptList", ApiClient.toJson(data), new ErrorToastHandler() {

            @Override public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ResponseInfo<PaymentListInfo<ContractInfo>> responseInfo = ResponseParser.parsePaymentContractsResponse(responseString);
                if (responseInfo.statusCode == 0) {
                    updateList(responseInfo.data.list, isRefresh);
                } else {
                    ToastUtil.showText(ReceiptListActivity.this, responseInfo.message);
                    // A refused load-more undoes the step from onRefresh, so the next pull asks
                    // for the same page again.
                    if (!isRefresh) --ReceiptListActivity.this.pageIndex;
                }
                setLoadingComplete(true);
            }

            @Override public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                setLoadingComplete(true);
                if (!isRefresh) --ReceiptListActivity.this.pageIndex;
                // Sets the adapter again with the rows already held, which may be null before the
                // first load.
                contractAdapter.setData(contracts);
            }
        });
    }

    /**
     * A refresh, or a page while nothing is loaded yet, replaces the list and an append adds to it.
     * An empty appended page shows a toast and steps pageIndex back, so the next pull asks for that
     * page again.
     */
    void updateList(List<ContractInfo> infoList, boolean isRefresh){
        if(isRefresh || contracts == null){
            // The response list itself becomes contracts, so a later append adds to that same
            // list.
            contracts = infoList;
        } else if (infoList != null) {
            contracts.addAll(infoList);
            // Example: with 15 rows held and page 1 coming back empty, nothing is added and
            // pageIndex goes from 1 to 0.
            if(infoList != null && infoList.size() == 0){
                ToastUtil.showToast(this, R.string.no_more_data);
                --pageIndex;
            }
        }
        contractAdapter.setData(contracts);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Paging restarts at 0 when listView.isPullFromStart() is true or nothing is loaded;
        // otherwise the next page is requested. The same isPullFromStart() result decides between
        // replacing and appending.
        if (listView.isPullFromStart() || contracts == null || contracts.size() == 0) {
            pageIndex = 0 ;
        } else {
            // Example: with 15 rows loaded and a pull from the end, pageIndex goes from 0 to 1 and
            // page 1 is requested with isRefresh false, so its rows are appended.
            ++pageIndex;
        }
        loadReceipts(pageIndex, currentMonth, listView.isPullFromStart());
    }

    void setLoadingComplete(boolean isCompleted){
        lastMonthButton.setEnabled(isCompleted);
        nextMonthButton.setEnabled(isCompleted);
        if(isCompleted){
            // onRefreshComplete is called only when loading ends, never when it starts.
            listView.onRefreshComplete();
        }
    }

    @Click(R.id.btn_last_month)
    void previousMonth(){
        // Both month buttons go through resetAndReload, so any month change starts again from page
        // 0.
        currentMonth = MonthUtils.previousMonth(currentMonth);
        resetAndReload();
    }

    @Click(R.id.btn_next_month)
    void nextMonth(){
        currentMonth = MonthUtils.nextMonth(currentMonth);
        resetAndReload();
    }

    void resetAndReload(){
        pageIndex = 0;
        // An empty list rather than null; onRefresh still restarts at page 0 because its size is
        // 0.
        contracts = new LinkedList<>();
        // The old month's rows go at once, so none of them can be tapped.
        contractAdapter.setData(contracts);
        monthText.setText(MonthUtils.toChineseMonth(currentMonth));
        nextMonthButton.setVisibility(StringUtil.isEqual(currentMonth, MonthUtils.currentMonth()) ? View.INVISIBLE : View.VISIBLE);
        // Page 0 is loaded as a refresh, so the reply replaces the empty list.
        loadReceipts(pageIndex, currentMonth, true);
    }

    @ItemClick(R.id.listView)
    void openCompanyOrders(int position){
        // The position is one higher than the index into contracts: position 1 reads
        // contracts.get(0).
        String company = contracts.get(position - 1).company;
        ReceiptCompanyOrderListActivity_.intentBuilder(this).setCompany(company).setCurrentMonth(currentMonth).start();
    }

    public void onEvent(TabEvent event) {
        // Only the event for main_tab3 moves the list, to its first row.
        if (event.tabId == R.id.main_tab3) {
            listView.getRefreshableView().setSelection(0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so onEvent receives TabEvents only
        // while the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

}
