/*
 * Shows one month's payment contracts at a time as a paged list, fetching fifteen rows per
 * request, with pull-to-refresh at both ends and buttons to step back and forward by month. Three
 * fields hold the state every path shares: currentMonth names the month sent as time, pageIndex
 * the page last asked for, and contracts the rows on screen. Pulls go through onRefresh and month
 * changes through reloadForMonth, and both end in requestPage. Its callback hands a good page to
 * applyPage or steps a load-more index back. Tapping a row opens that row's company orders for the
 * same month, and a tab event scrolls to the top while the screen is started.
 */
package com.melvilio.pay.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.adapter.ContractAdapter;
import com.melvilio.pay.event.TabEvent;
import com.melvilio.pay.network.ErrorToastHandler;
import com.melvilio.pay.network.ApiClient;
import com.melvilio.pay.support.MonthUtils;
import com.melvilio.pay.support.ResponseParser;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.pay.support.ToastUtil;
import com.melvilio.pay.model.ContractInfo;
import com.melvilio.pay.model.PaymentListInfo;
import com.melvilio.pay.model.ResponseInfo;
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

/**
 * 付款单列表。按月查看。
 */
@EActivity(R.layout.activity_payment_list)
public class PaymentListActivity extends BaseLockActivity implements
        PullToRefreshBase.OnRefreshListener {

    @ViewById(R.id.listView)
    PullToRefreshListView listView;

    @ViewById(R.id.tv_month)
    TextView monthText;

    @ViewById(R.id.btn_last_month)
    View lastMonthButton;

    @ViewById(R.id.btn_next_month)
    View nextMonthButton;

    /**
     * Rows on screen; null until the first page arrives, which is how loadMonthData decides
     * whether to fetch. applyPage may replace it with the response's own list object and later
     * append further pages to that object.
     */
    List<ContractInfo> contracts;
    LayoutInflater layoutInflater;
    private ContractAdapter adapter;
    /**
     * Month string from MonthUtils, sent as the time field and shown through toChineseMonth.
     */
    private String currentMonth;
    /**
     * Zero-based page last requested; onRefresh moves it, and failed load-mores and empty pages
     * step it back by one.
     */
    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutInflater = getLayoutInflater();
    }

    @AfterViews
    void initViews() {

        // The adapter starts with whatever contracts holds at this point; later lists reach it
        // only through setData.
        adapter = new ContractAdapter(this, contracts);
        listView.setAdapter(adapter);
        // BOTH allows pulls from the top and from the bottom, and onRefresh tells them apart with
        // isPullFromStart.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);

        View emptyView = layoutInflater.inflate(R.layout.view_no_data_fragment,
                null);
        listView.setEmptyView(emptyView);
    }

    @AfterViews
    void loadMonthData() {

        // Only the first load picks the month and fetches; when rows already exist, the month
        // label and button state are just redrawn.
        if (contracts == null) {
            currentMonth = MonthUtils.currentMonth();
            requestPage(pageIndex, currentMonth, true);
        }

        monthText.setText(MonthUtils.toChineseMonth(currentMonth));
        // The next-month button is hidden while the shown month is the current one, so this button
        // can never step past today's month.
        nextMonthButton.setVisibility(StringUtil.isEqual(currentMonth,
                MonthUtils.currentMonth()) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Posts one page request; isRefresh is captured for the callback and picks replace (true) or
     * append (false) in applyPage and in the index rollback.
     */
    void requestPage(int pageIndex, String time, final boolean isRefresh) {

        // The month buttons stay disabled until a callback calls setControlsEnabled(true), so a
        // month change cannot start while a page is pending.
        setControlsEnabled(false);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("loginKey", SessionManager.getLoginKey());
        map.put("pageIndex", pageIndex);
        map.put("pageSize", 15);
        map.put("time", time);

        String url = "https://app.service.example/Order/PaymentList";
        ApiClient.postRequest(url, ApiClient.toJson(map),
                new ErrorToastHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {

                        ResponseInfo<PaymentListInfo<ContractInfo>> responseInfo = ResponseParser
                                .parsePaymentContractsResponse(responseString);
                        // A statusCode of 0 means success; any other value carries a message that
                        // is shown to the user instead.
                        if (responseInfo.statusCode == 0)
                            applyPage(responseInfo.data.list, isRefresh);
                        else {
                            ToastUtil.showText(PaymentListActivity.this,
                                    responseInfo.message);
                            // A refused load-more undoes the step from onRefresh, so the next
                            // pull asks for the same page again.
                            if (!isRefresh) PaymentListActivity.this.pageIndex--;
                        }

                        setControlsEnabled(true);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        setControlsEnabled(true);
                        if (!isRefresh) PaymentListActivity.this.pageIndex--;

                        // After a failure the adapter gets the unchanged rows again.
                        adapter.setData(contracts);
                    }

                });
    }

    void applyPage(List<ContractInfo> infoList, boolean isRefresh) {

        // A refresh, or a page while nothing is loaded yet, replaces the list with the server's
        // list; otherwise the page is appended.
        if (isRefresh || contracts == null) {
            contracts = infoList;
        } else if (infoList != null) {
            contracts.addAll(infoList);

            // Example: page 2 is requested and an empty list comes back, so pageIndex drops back
            // to 1 and the next bottom pull asks for page 2 again. A null page in append mode
            // changes neither the rows nor the index.
            if (infoList != null && infoList.size() == 0) {
                ToastUtil.showToast(this, R.string.no_more_data);
                pageIndex--;
            }
        }

        adapter.setData(contracts);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {

        // The index advances only when isPullFromStart() is false and rows are already shown; any
        // other pull restarts at page 0, and isPullFromStart() also chooses replace over append.
        if (!listView.isPullFromStart() && contracts != null
                && contracts.size() != 0)
            pageIndex++;
        else
            pageIndex = 0;

        // Example: with 15 rows shown and pageIndex 0, a bottom pull sends page 1 and appends it;
        // a top pull sends page 0 and replaces the list.
        requestPage(pageIndex, currentMonth, listView.isPullFromStart());
    }

    /**
     * true, after a response, re-enables the month buttons and ends the refresh spinner; false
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
     * a replacing request.
     */
    void reloadForMonth() {

        pageIndex = 0;
        contracts = new LinkedList<ContractInfo>();
        // The old month's rows go at once, so none of them can be tapped.
        adapter.setData(contracts);
        monthText.setText(MonthUtils.toChineseMonth(currentMonth));
        nextMonthButton.setVisibility(StringUtil.isEqual(currentMonth,
                MonthUtils.currentMonth()) ? View.INVISIBLE : View.VISIBLE);

        requestPage(pageIndex, currentMonth, true);
    }

    @ItemClick(R.id.listView)
    void onListItemClick(int position) {

        // The position is one ahead of the list index, so position 1 reads contracts.get(0).
        String company = contracts.get(position - 1).company;
        // Passes the tapped row's company and the month now shown, so the next screen opens on the
        // same month.
        PaymentCompanyOrderListActivity_.builder(this).company(company)
                .currentMonth(currentMonth).start();
    }

    /**
     * EventBus calls this for each TabEvent while the activity is registered; only the main_tab2
     * id scrolls the list back to its first row.
     */
    public void onEvent(TabEvent event) {
        if (event.tabId == R.id.main_tab2)
            listView.getRefreshableView().setSelection(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so tab events reach this list only while the
        // screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

}
