/*
 * Puts ReceiptCompanyOrderListActivity on screen: it reads the company and month extras, binds the
 * layout's views to the fields, attaches click and row-tap listeners, and then runs loadMonthData
 * and initViews. The extras are read inside registerNotifier, before super.onCreate and before the
 * layout is set, so the first request already carries them. IntentBuilder starts the activity with
 * the same extra keys that readIntentExtras looks for, and setIntent reads them again when a new
 * intent is set.
 */
package com.melvilio.pay.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.widget.pulltorefresh.library.PullToRefreshListView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReceiptCompanyOrderListActivity_ extends ReceiptCompanyOrderListActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // viewNotifier is current only while this activity registers and the parent onCreate runs;
        // the previous notifier is restored before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        registerNotifier(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last means layoutInflater, company and currentMonth are all assigned
        // before onViewChanged runs.
        setContentView(R.layout.activity_receipt_company_order);
    }

    private void registerNotifier(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read here so company and currentMonth hold their values before any view
        // binding or request.
        readIntentExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload fires the notifier, so the views are bound again and the
        // load and setup steps rerun.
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

    /**
     * Returns a builder tied to the given context that launches this activity.
     */
    public static ReceiptCompanyOrderListActivity_ .IntentBuilder intentBuilder(Context context) {
        return new ReceiptCompanyOrderListActivity_ .IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are filled before the listeners and the load step that read them; a view missing
        // from the layout leaves its field null and gets no listener.
        listView = ((PullToRefreshListView) hasViews.findViewById(R.id.listView));
        nextMonthButton = hasViews.findViewById(R.id.btn_next_month);
        headerText = ((TextView) hasViews.findViewById(R.id.include_header_content_tv));
        lastMonthButton = hasViews.findViewById(R.id.btn_last_month);
        monthText = ((TextView) hasViews.findViewById(R.id.tv_month));
        if (lastMonthButton != null) {
            lastMonthButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    ReceiptCompanyOrderListActivity_.this.onLastMonthClick();
                }

            });
        }
        if (nextMonthButton != null) {
            nextMonthButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    ReceiptCompanyOrderListActivity_.this.onNextMonthClick();
                }

            });
        }
        // The back view has no field; it is looked up only so that onBackClick can be attached.
        final android.view.View view_include_return_id = hasViews.findViewById(R.id.include_return_id);
        if (view_include_return_id != null) {
            view_include_return_id.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    ReceiptCompanyOrderListActivity_.this.onBackClick();
                }

            });
        }
        // The header's listener drives the double-tap scroll to the top.
        if (headerText!= null) {
            headerText.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    ReceiptCompanyOrderListActivity_.this.onHeaderClick();
                }
            });
        }
        if (listView != null) {
            listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                    ReceiptCompanyOrderListActivity_.this.onListItemClick(position);
                }

            });
        }
        // loadMonthData runs before initViews, so the first request starts before the adapter,
        // empty view and header text are set.
        loadMonthData();
        initViews();
    }

    /**
     * Only keys present in the extras overwrite the fields, so a missing currentMonth keeps the
     * field's current-month default, and an intent with no extras leaves both fields unchanged.
     */
    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("company")) {
                this.company = extras_.getString("company");
            }
            if (extras_.containsKey("currentMonth")) {
                this.currentMonth = extras_.getString("currentMonth");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Reads the new intent's extras into company and currentMonth; the shown list is not
        // reloaded here, so the new values take effect with the next request.
        super.setIntent(newIntent);
        readIntentExtras();
    }

    /**
     * Builds the launch intent for this activity and holds optional fragment targets for starting
     * it for a result.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<ReceiptCompanyOrderListActivity_ .IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, ReceiptCompanyOrderListActivity_.class);
        }

        /**
         * A support fragment wins over a platform fragment, and with neither set the builder's own
         * context starts the activity, so the result returns to whichever of them made the call.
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

        public ReceiptCompanyOrderListActivity_ .IntentBuilder setCompany(String company) {
            // Stored under company, the key readIntentExtras reads back.
            return super.extra("company", company);
        }

        public ReceiptCompanyOrderListActivity_ .IntentBuilder setCurrentMonth(String currentMonth) {
            // Stored under currentMonth, the key readIntentExtras reads back; without it the
            // activity shows the current month.
            return super.extra("currentMonth", currentMonth);
        }

    }

}
