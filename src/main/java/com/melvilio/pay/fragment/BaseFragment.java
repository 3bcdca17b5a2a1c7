/*
 * Shared paging logic for the money-query sub-pages: a subclass supplies the layout, URL, view
 * setup, parsing and display, and this class drives the pull-to-refresh list. onCreateView
 * inflates the layout and calls setupViews before the first load. loadPage posts loginKey,
 * pageIndex and pageSize, then passes the reply through parsePage and showPage. pageIndex records
 * the last page shown, so pulling up requests the next one. The fragment listens on EventBus from
 * onCreate until onDestroy.
 */
package com.melvilio.pay.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvilio.pay.R;
import com.melvilio.pay.event.TagEvent;
import com.melvilio.pay.network.ApiClient;
import com.melvilio.pay.network.ErrorToastHandler;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.pay.support.ToastUtil;
import com.melvilio.pay.widget.pulltorefresh.library.PullToRefreshBase;
import com.melvilio.pay.widget.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 资金查询的子页: 分页加载一个列表, 下拉重新加载第一页, 上拉加载下一页.
 * FragmentTabHost 以标签页标题作为 tag 加入子页, 收到带这个标题的 TagEvent 时回到列表顶部.
 *
 * @param <E> 列表一行的数据
 */
public abstract class BaseFragment<E> extends Fragment
        implements PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Sent as pageSize. A page's length is never compared with it, so only an empty page ends
     * paging.
     */
    private static final int PAGE_SIZE = 15;

    protected PullToRefreshListView listView;

    /** 已显示的最后一页, 从 0 开始 */
    private int pageIndex = 0;

    /** 布局, 其中的列表 id 为 listView */
    protected abstract int getLayoutId();

    protected abstract String getUrl();

    /** 取表头的视图, 给 listView 设置适配器 */
    protected abstract void setupViews(View view);

    /**
     * 解析一页的应答并显示其中的汇总; statusCode 不为 0 时提示 message 并返回 null.
     */
    protected abstract List<E> parsePage(String responseString);

    /** first 为 true 时替换列表, 否则把 page 接在后面 */
    protected abstract void showPage(List<E> page, boolean first);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        // BOTH allows pulling from the top and from the bottom, and onRefresh tells the two apart.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setEmptyView(inflater.inflate(R.layout.view_no_data_fragment, null));
        // Runs after listView is assigned, because subclasses attach their adapter to it.
        setupViews(view);
        // 每次显示这个子页都重新加载
        refresh();
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** 重新加载第一页 */
    public void refresh() {
        loadPage(0);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Example: pages 0 and 1 are shown, so pageIndex is 1. Pulling up asks for page 2, and
        // pulling down asks for page 0.
        loadPage(refreshView.isPullFromStart() ? 0 : pageIndex + 1);
    }

    private void loadPage(final int index) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("loginKey", SessionManager.getLoginKey());
        // Integers become JSON numbers, so page 2 is sent as "pageIndex":2.
        map.put("pageIndex", index);
        map.put("pageSize", PAGE_SIZE);
        ApiClient.postRequest(getUrl(), ApiClient.toJson(map), new ErrorToastHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                List<E> page = parsePage(responseString);
                if (page != null) {
                    // 后面的页为空时页码不变, 下次上拉仍请求这一页
                    if (index > 0 && page.isEmpty()) {
                        ToastUtil.showToast(getActivity(), R.string.no_more_data);
                    } else {
                        showPage(page, index == 0);
                        // Updated only once a page is shown, so after a refused or failed request
                        // the next pull asks for the same page again.
                        pageIndex = index;
                    }
                }
                // Reached on the refused and empty paths too, so the refresh indicator always
                // stops.
                listView.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                // No retry; the page index stays as it was.
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * MoneyInfoActivity 在标题被双击时发出当前子页的标题.
     */
    public void onEvent(TagEvent event) {
        // Every sub-page stays registered, so the ones whose tag differs ignore the event.
        if (event.tag.equals(getTag())) {
            listView.getRefreshableView().setSelection(0);
        }
    }
}
