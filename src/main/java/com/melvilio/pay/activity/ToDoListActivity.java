/*
 * Shows three summary amounts and a paged to-do list that can be pulled from either end. refresh
 * loads the first page and the summary, and loadMore loads each later page. Each stores its result
 * in a field and posts message 21 or 24 to uiHandler, which updates the header and the adapter and
 * ends the refresh animation. A shared loading flag allows one request at a time. Broadcasts can
 * trigger a refresh or scroll to the top, and taps on summary areas post FragmentIndexEvent on
 * EventBus.
 */
package com.melvilio.pay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.adapter.ToDoListAdapter;
import com.melvilio.pay.event.FragmentIndexEvent;
import com.melvilio.pay.model.DaiBanInfo;
import com.melvilio.pay.model.MainInfo;
import com.melvilio.pay.model.ResponseInfo;
import com.melvilio.pay.network.ApiClient;
import com.melvilio.pay.network.ErrorToastHandler;
import com.melvilio.pay.support.ResponseParser;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.pay.support.StatisticsReporter;
import com.melvilio.pay.support.ToastUtil;
import com.melvilio.pay.widget.pulltorefresh.library.PullToRefreshBase;
import com.melvilio.pay.widget.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class ToDoListActivity extends BaseLockActivity implements View.OnClickListener {

    private PullToRefreshListView refreshList;
    private ToDoListAdapter adapter;
    private ListView listView;

    /**
     * Last result of refresh; written in the network callback and read by message 21, which
     * detaches its list after handing it to the adapter.
     */
    private ResponseInfo<MainInfo> mainInfo;
    private TextView availableMoneyText;
    private TextView waitSettleText;
    private TextView profitText;
    /**
     * Page returned by loadMore, kept only until message 24 appends it and clears it.
     */
    private List<DaiBanInfo> moreItems;

    // 顶部列表头
    private View headerView;

    private Button rollOutButton;
    private View availableMoneyLayout;
    private View waitSettleLayout;
    private View profitLayout;

    public Handler uiHandler = null;
    /**
     * Reset to 0 by refresh and raised by one before each loadMore request; a failed or rejected
     * request lowers it again so the same page is asked for next time.
     */
    private int pageIndex = 0;
    private int pageSize = 15;

    /**
     * Set only from a successful refresh, and passed to the adapter by both the replace and the
     * append paths.
     */
    private int totalCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_list);

        initViews();
        initAdapter();
        initListeners();


        IntentFilter filter = new IntentFilter();
        filter.addAction("action.refresh.mainActivity");
        filter.addAction("action.return.top");
        filter.addAction("FREFRESH_TO_DO_LIST");
        // Registered here and unregistered in onDestroy; the receiver stays active while the
        // activity is in the background.
        registerReceiver(refreshReceiver, filter);
    }

    private void initViews() {
        availableMoneyText = (TextView)findViewById(R.id.ke_yong_jin_e_tv);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(R.layout.include_list_header, null);
        waitSettleText = (TextView)headerView.findViewById(R.id.dai_jie_suan_jin_e_tv);
        profitText = (TextView)headerView.findViewById(R.id.lei_ji_shou_yi_tv);

        refreshList = (PullToRefreshListView)findViewById(R.id.list_view);
        uiHandler = new Handler(){
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 21:
                        // When data is missing, the amounts keep whatever they showed before.
                        if (mainInfo.data != null) {
                            availableMoneyText.setText(mainInfo.data.amount1);
                            waitSettleText.setText(mainInfo.data.amount2);
                            profitText.setText(mainInfo.data.amount3);
                        }

                        // An empty or missing result is replaced by a single row whose payType is
                        // "no-data", with dividers hidden, so the adapter never receives an empty
                        // list from this path.
                        if (mainInfo.data == null
                                || mainInfo.data.list == null
                                || mainInfo.data.list.size() == 0) {
                            mainInfo.data = new MainInfo();
                            mainInfo.data.list = new ArrayList<DaiBanInfo>();

                            DaiBanInfo noData = new DaiBanInfo();
                            noData.payType = "no-data";
                            mainInfo.data.list.add(noData);

                            listView.setDividerHeight(0);
                        } else {
                            listView.setDividerHeight(1);
                        }

                        adapter.updateData(mainInfo.data.list, totalCount);
                        mainInfo.data.list = null;
                        break;
                    case 24:
                        // A null or empty page leaves the adapter unchanged and only shows a
                        // toast.
                        if (moreItems == null || moreItems.size() == 0) {
                            ToastUtil.showText(ToDoListActivity.this, "没有更多数据了");
                        } else {
                            adapter.appendData(moreItems, totalCount);
                            moreItems = null;
                        }
                        break;
                    default:
                        break;
                }
                // Runs for every message, so each posted result also stops the pull animation.
                refreshList.onRefreshComplete();
            }
        };
        rollOutButton = (Button)findViewById(R.id.roll_out_btn);
        availableMoneyLayout = findViewById(R.id.rv_avalilable_money);
        waitSettleLayout = headerView.findViewById(R.id.lv_wait_settle_money);
        profitLayout = headerView.findViewById(R.id.lv_profit);
    }

    private void initAdapter() {
        listView = refreshList.getRefreshableView();

        // The header must be added before setAdapter, because older ListView versions reject
        // addHeaderView once an adapter is set.
        listView.addHeaderView(headerView);
        adapter = new ToDoListAdapter(this);
        listView.setAdapter(adapter);

        // The first load starts here, before initListeners has wired the refresh listener.
        refresh();
    }

    private void initListeners() {
        refreshList.setOnRefreshListener(refreshListener);
        // With BOTH, pulling from the top refreshes and pulling from the bottom loads more, as
        // sorted by refreshListener.
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);

        rollOutButton.setOnClickListener(this);
        availableMoneyLayout.setOnClickListener(this);
        waitSettleLayout.setOnClickListener(this);
        profitLayout.setOnClickListener(this);
    }

    /**
     * Set when a request starts and cleared in every callback. A pull that arrives while it is set
     * returns at once; the callback of the running request then ends the animation.
     */
    private boolean loading = false;

    /**
     * 数据刷新监听器
     */
    PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            int refreshType = 2; // 上拉加载
            if (refreshList.isPullFromStart()) {
                refreshType = 1; // 下拉刷新
            }

            refreshByType(refreshType);
        }
    };

    private void refreshByType(int type) {
        if (type == 1) {
            refresh();
        }
        if (type == 2) {
            loadMore();
        }
    }

    /**
     * Example: after a refresh pageIndex is 0, so the first pull-up requests page 1 with 15 items;
     * if it fails, pageIndex drops back to 0.
     */
    private void loadMore() {
        if(loading){
            return;
        }
        loading = true;
        pageIndex++;
        Map<String,String> params = new HashMap<String,String>();
        params.put("loginKey",SessionManager.getLoginKey());
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));

        ApiClient.postRequest("https://app.vendor.example/Pay/TodoGetMore",
                ApiClient.toJson(params), new ErrorToastHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        ResponseInfo<List<DaiBanInfo>> response = ResponseParser.parseDaiBanResponse(responseString);
                        if (response.statusCode == 0) {
                            moreItems = response.data;
                            uiHandler.sendEmptyMessage(24);
                        }else{
                            ToastUtil.showText(ToDoListActivity.this, response.message);
                            refreshList.onRefreshComplete();
                            // the page was not loaded: the next pull asks for it again
                            pageIndex--;
                        }
                        loading = false;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable
                            throwable) {
                        refreshList.onRefreshComplete();
                        pageIndex--;
                        loading = false;
                    }
                });
    }

    /**
     * pageIndex returns to 0 before the request, so the next loadMore asks for page 1 even if this
     * refresh fails.
     */
    private void refresh() {
        if(loading){
            return;
        }
        loading = true;
        pageIndex = 0;
        Map<String,String> params = new HashMap<String,String>();
        params.put("loginKey",SessionManager.getLoginKey());

        ApiClient.postRequest("https://app.vendor.example/Pay/Index",
                ApiClient.toJson(params),
                new ErrorToastHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        mainInfo = ResponseParser
                                .parseMainResponse(responseString);
                        if (mainInfo.statusCode == 0) {
                            // The total is stored before posting 21, so the handler hands the
                            // adapter the count from this response.
                            totalCount = mainInfo.total;
                            uiHandler.sendEmptyMessage(21);
                        }else{
                            ToastUtil.showText(ToDoListActivity.this, mainInfo.message);
                            refreshList.onRefreshComplete();
                        }
                        loading = false;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable
                            throwable) {
                        refreshList.onRefreshComplete();
                        loading = false;
                    }
                });
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The three actions are checked separately; each one matches at most one branch.
            if (action.equals("action.refresh.mainActivity")) {
                refresh();
            }

            if (action.equals("action.return.top")) {
                listView.setSelection(0);
            }
            if (action.equals("FREFRESH_TO_DO_LIST")) {
                // The reporting call comes before the reload, and only for this action.
                StatisticsReporter.report(SessionManager.getLoginKey(), 1);
                refresh();
            }
        }

    };

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.roll_out_btn:
                Intent intent = new Intent();
                intent.setClass(this, RollOutActivity.class);
                startActivity(intent);
                break;
            // The three summary areas post indices 0, 1 and 2; whoever receives the event decides
            // what each index selects.
            case R.id.rv_avalilable_money:
                EventBus.getDefault().post(new FragmentIndexEvent(0));
                break;
            case R.id.lv_wait_settle_money:
                EventBus.getDefault().post(new FragmentIndexEvent(1));
                break;
            case R.id.lv_profit:
                EventBus.getDefault().post(new FragmentIndexEvent(2));
                break;
            default:

                break;
        }
    }
}
