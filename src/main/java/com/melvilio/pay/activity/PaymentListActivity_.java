/*
 * Binds the layout's views to the fields of PaymentListActivity, attaches the month-button and
 * row-tap listeners, and then runs loadMonthData followed by initViews. onCreate makes
 * viewNotifier the current notifier only while registering and during super.onCreate, then
 * restores the previous one and sets the layout. Each setContentView overload then fires
 * viewNotifier, which calls onViewChanged.
 */
package com.melvilio.pay.activity;

import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.widget.pulltorefresh.library.PullToRefreshListView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PaymentListActivity_ extends PaymentListActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // viewNotifier must be current when registerNotifier runs so that this activity registers
        // on it; the previous notifier is restored before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        registerNotifier(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Because content is set after super.onCreate, layoutInflater is already assigned when
        // initViews inflates the empty view.
        setContentView(R.layout.activity_payment_list);
    }

    private void registerNotifier(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change binds the views again and reruns the load and setup steps,
        // including building a new adapter.
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are filled before the listeners and the load step that read them; a view missing
        // from the layout leaves its field null and no listener is attached to it.
        nextMonthButton = hasViews.findViewById(R.id.btn_next_month);
        lastMonthButton = hasViews.findViewById(R.id.btn_last_month);
        listView = ((PullToRefreshListView) hasViews.findViewById(R.id.listView));
        monthText = ((TextView) hasViews.findViewById(R.id.tv_month));
        if (lastMonthButton != null) {
            lastMonthButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    PaymentListActivity_.this.onLastMonthClick();
                }

            });
        }
        if (nextMonthButton != null) {
            nextMonthButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    PaymentListActivity_.this.onNextMonthClick();
                }

            });
        }
        if (listView != null) {
            listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                    PaymentListActivity_.this.onListItemClick(position);
                }

            });
        }
        // loadMonthData runs before initViews, so the first request starts before the adapter and
        // empty view are set up.
        loadMonthData();
        initViews();
    }

}
