/*
 * Binds the company order list's views, loads its extras, wires its clicks and offers an intent
 * builder for starting it. onCreate reads the company and currentMonth extras into the fields
 * before the parent runs, then sets the layout. Each setContentView overload notifies
 * onViewChanged, which looks up the views, attaches listeners to those it finds, and then runs
 * initHeader and initViews. Callers start the screen through builder(), whose company and
 * currentMonth methods write the same extra keys that loadExtras reads.
 */
package com.melvilio.pay.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.widget.pulltorefresh.library.PullToRefreshListView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PaymentCompanyOrderListActivity_ extends PaymentCompanyOrderListActivity implements HasViews, OnViewChangedListener {


    /**
     * This activity registers on it during onCreate, and it calls onViewChanged after each
     * setContentView.
     */
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is current only around registerViewListener and the parent's onCreate, so
        // listeners registered in that window attach here. The previous notifier is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last triggers onViewChanged through the override below, after the
        // parent has set its inflater.
        setContentView(R.layout.activity_payment_company_order);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read before the parent's onCreate and before any view exists, so company and
        // currentMonth are already set when initHeader sends the first request.
        loadExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload reports the new content so the fields and listeners are rebound to it.
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    public static PaymentCompanyOrderListIntentBuilder builder(Context context) {
        return new PaymentCompanyOrderListIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup gives null when the layout lacks that id. The listener code below checks each
        // view before use, while initHeader and initViews use the fields directly.
        headerTitle = ((TextView) hasViews.findViewById(R.id.include_header_content_tv));
        lastMonthButton = ((View) hasViews.findViewById(R.id.btn_last_month));
        listView = ((PullToRefreshListView) hasViews.findViewById(R.id.listView));
        nextMonthButton = ((View) hasViews.findViewById(R.id.btn_next_month));
        monthText = ((TextView) hasViews.findViewById(R.id.tv_month));
        if (lastMonthButton != null) {
            lastMonthButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PaymentCompanyOrderListActivity_.this.previousMonth();
                }
            });
        }
        if (nextMonthButton != null) {
            nextMonthButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PaymentCompanyOrderListActivity_.this.nextMonth();
                }
            });
        }
        if (headerTitle != null) {
            headerTitle.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PaymentCompanyOrderListActivity_.this.scrollToTop();
                }
            });
        }
        {
            // The return button has no field, so it is looked up only to attach goBack.
            View view = hasViews.findViewById(R.id.include_return_id);
            if (view != null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        PaymentCompanyOrderListActivity_.this.goBack();
                    }
                });
            }
        }
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The raw list position is passed through; openOrderDetail subtracts one
                    // before indexing orderList.
                    PaymentCompanyOrderListActivity_.this.openOrderDetail(position);
                }
            });
        }
        // initHeader runs before initViews, so the first load is sent before the adapter, list
        // mode, refresh listener and empty view are set up.
        initHeader();
        initViews();
    }

    private void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        // A missing extra leaves the field as it was, so currentMonth keeps its present-month
        // default and company stays null.
        if (extras_!= null) {
            if (extras_.containsKey("company")) {
                company = ((String) extras_.getString("company"));
            }
            if (extras_.containsKey("currentMonth")) {
                currentMonth = ((String) extras_.getString("currentMonth"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent only refreshes the two fields; nothing here reloads the list or relabels
        // the month.
        super.setIntent(newIntent);
        loadExtras();
    }

    public static class PaymentCompanyOrderListIntentBuilder
        extends ActivityIntentBuilder<PaymentCompanyOrderListIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public PaymentCompanyOrderListIntentBuilder(Context context) {
            super(context, PaymentCompanyOrderListActivity_.class);
        }

        /**
         * Prefers a support fragment, then a framework fragment, and otherwise starts from the
         * builder's context.
         */
        @Override
        public void startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode);
                } else {
                    super.startForResult(requestCode);
                }
            }
        }

        /**
         * The key matches the one loadExtras reads; any other key would leave the field at its
         * default.
         */
        public PaymentCompanyOrderListIntentBuilder company(String mCompany) {
            return super.extra("company", mCompany);
        }

        public PaymentCompanyOrderListIntentBuilder currentMonth(String mCurrentMonth) {
            return super.extra("currentMonth", mCurrentMonth);
        }

    }

}
