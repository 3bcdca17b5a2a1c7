/*
 * Extends ReceiptListActivity to bind its views and handlers. onCreate registers this activity
 * with notifier_ while that notifier is current, runs the base onCreate, which sets
 * layoutInflater, then restores the previous notifier and sets the layout. Every setContentView
 * overload notifies, which leads to onViewChanged: it looks up the list, the month text and both
 * month buttons, attaches click and item-click listeners, then calls initMonth and initAdapter in
 * that order.
 */
package com.melvilio.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.widget.pulltorefresh.library.PullToRefreshListView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReceiptListActivity_
    extends ReceiptListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier notifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerListener registers with the current notifier, so notifier_ is made current just
        // for that call and the base onCreate.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(notifier_);
        registerListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        // By the time this triggers onViewChanged the base onCreate has set layoutInflater, which
        // initAdapter needs.
        setContentView(R.layout.activity_payment_list);
    }

    private void registerListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every layout change reruns onViewChanged, which looks up the views and initialises
        // again.
        notifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        notifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        notifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        lastMonthButton = hasViews.findViewById(R.id.btn_last_month);
        listView = ((PullToRefreshListView) hasViews.findViewById(R.id.listView));
        monthText = ((TextView) hasViews.findViewById(R.id.tv_month));
        nextMonthButton = hasViews.findViewById(R.id.btn_next_month);
        if (lastMonthButton!= null) {
            lastMonthButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReceiptListActivity_.this.previousMonth();
                }

            }
            );
        }
        if (nextMonthButton!= null) {
            nextMonthButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReceiptListActivity_.this.nextMonth();
                }

            }
            );
        }
        if (listView!= null) {
            // Item clicks pass the raw list position, which openCompanyOrders shifts down by one.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    ReceiptListActivity_.this.openCompanyOrders(position);
                }

            }
            );
        }
        // initMonth runs first and starts the first request; initAdapter then creates
        // contractAdapter, which the response handlers use.
        initMonth();
        initAdapter();
    }

}
