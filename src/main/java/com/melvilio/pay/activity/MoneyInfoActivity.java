/*
 * Shows the money screen as three fragment tabs, each tagged with its title, built once views are
 * bound. While started it listens on EventBus. A FragmentIndexEvent selects and refreshes the
 * sub-tab at its index. A TabEvent for main_tab4 is answered with a TagEvent naming the current
 * sub-tab.
 */
package com.melvilio.pay.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.event.FragmentIndexEvent;
import com.melvilio.pay.event.TabEvent;
import com.melvilio.pay.event.TagEvent;
import com.melvilio.pay.fragment.AvailableMoneyFragmentHelper;
import com.melvilio.pay.fragment.BaseFragment;
import com.melvilio.pay.fragment.ProfitFragmentHelper;
import com.melvilio.pay.fragment.WaitSettleFragment;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_money_info)
public class MoneyInfoActivity extends BaseFragmentActivity {

    /**
     * Parallel to tabFragments: index i gives both a tab's tag and its fragment class, and onEvent
     * finds fragments by these titles.
     */
    private String[] tabTitles = {"可用金额", "待结算金额", "收益明细"};

    private Class[] tabFragments = {AvailableMoneyFragmentHelper.class,
            WaitSettleFragment.class, ProfitFragmentHelper.class};

    @ViewById(android.R.id.tabhost)
    FragmentTabHost tabHost;

    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initTabs builds tab indicators through this inflater, so it must be set before the tabs
        // are created.
        inflater = LayoutInflater.from(this);
    }

    @AfterViews
    void initTabs() {
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        tabHost.getTabWidget().setDividerDrawable(null);    // 去掉分割线
        for (int i = 0; i < tabFragments.length; i++) {
            tabHost.addTab(tabHost.newTabSpec(tabTitles[i]).setIndicator(createTabIndicator(tabTitles[i])),
                    tabFragments[i], null);
            tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.sel_bg_money_info_tab); // 设置背景
        }
    }

    private View createTabIndicator(String tag) {
        View view = inflater.inflate(R.layout.view_tab_item_money_info, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_tag);
        textView.setText(tag);
        return view;
    }

    public void onEvent(FragmentIndexEvent event) {
        // fragmentIndex must lie in 0 to 2 to match tabTitles. For example, PaySuccessActivity's
        // FragmentIndexEvent(0) selects the first tab, 可用金额, and refreshes it.
        tabHost.setCurrentTab(event.fragmentIndex);
        getSupportFragmentManager().executePendingTransactions();   // 首次显示的子页此时才加入
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(tabTitles[event.fragmentIndex]);
        fragment.refresh();
    }

    public void onEvent(TabEvent event) {
        if (event.tabId == R.id.main_tab4){
            EventBus.getDefault().post(new TagEvent(tabHost.getCurrentTabTag()));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so events posted while this screen is
        // stopped are not received here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
