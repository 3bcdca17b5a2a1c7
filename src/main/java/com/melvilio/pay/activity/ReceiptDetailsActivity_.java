/*
 * Extends ReceiptDetailsActivity to bind its views, click handlers and the "rid" extra. onCreate
 * makes notifier_ the current notifier, registers this activity with it and reads the extras, runs
 * the base onCreate, restores the previous notifier and then sets the layout. Each setContentView
 * overload calls notifyViewChanged, which lands in onViewChanged: it looks up every annotated view
 * into the base fields, attaches the click listeners, then calls initAdapter and initViews in that
 * order. The nested builder creates intents for this class carrying the receipt id under the same
 * "rid" key that readExtras reads.
 */
package com.melvilio.pay.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvilio.pay.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReceiptDetailsActivity_
    extends ReceiptDetailsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds this activity as its view-change listener; each instance owns its own notifier.
     */
    private final OnViewChangedNotifier notifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerListener registers with whichever notifier is current, so notifier_ is swapped
        // in first and the previous one is put back after the base onCreate.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(notifier_);
        // Extras are read here, before any view exists, so receiptId is already set when initViews
        // starts the request.
        registerListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        // Setting the layout after the old notifier is restored still reaches onViewChanged,
        // because the overrides below call notifier_ directly.
        setContentView(R.layout.activity_receipt_details);
    }

    private void registerListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // notifyViewChanged calls onViewChanged with this activity, so view lookup and
        // initialisation follow every layout change.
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

    /**
     * Returns a builder whose intents target this class rather than the base activity.
     */
    public static ReceiptDetailsActivity_.ReceiptDetailsIntentBuilder builder(Context context) {
        return new ReceiptDetailsActivity_.ReceiptDetailsIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is cast to the field's declared type; an id missing from the layout leaves
        // its field null, which the checks below tolerate for the three clickable views.
        company = ((TextView) hasViews.findViewById(R.id.tv_company));
        ordersAmount = ((TextView) hasViews.findViewById(R.id.tv_orders_amount));
        singleReceiptButton = ((Button) hasViews.findViewById(R.id.btn_single_receipt));
        settleBalance = ((TextView) hasViews.findViewById(R.id.tv_settle_balance));
        scrollView = ((ScrollView) hasViews.findViewById(R.id.scrollView));
        settleAmount = ((TextView) hasViews.findViewById(R.id.tv_settle_amount));
        headerContent = ((TextView) hasViews.findViewById(R.id.include_header_content_tv));
        paidAmount = ((TextView) hasViews.findViewById(R.id.tv_paid_amount));
        relatedOrderView = hasViews.findViewById(R.id.rv_related_order);
        ordersTime = ((TextView) hasViews.findViewById(R.id.tv_orders_time));
        totalWaterSingleOut = ((TextView) hasViews.findViewById(R.id.tv_total_water_single_out));
        refundAmount = ((TextView) hasViews.findViewById(R.id.tv_refund_amount));
        totalWaterSingleIn = ((TextView) hasViews.findViewById(R.id.tv_total_water_single_in));
        payType = ((TextView) hasViews.findViewById(R.id.tv_pay_type));
        businessMan = ((TextView) hasViews.findViewById(R.id.tv_business_man));
        returnLayout = ((LinearLayout) hasViews.findViewById(R.id.include_return_id));
        otherAmount = ((TextView) hasViews.findViewById(R.id.tv_other_amount));
        ordersId = ((TextView) hasViews.findViewById(R.id.tv_orders_id));
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        totalAmount = ((TextView) hasViews.findViewById(R.id.tv_total_amount));
        if (returnLayout!= null) {
            // These listeners route taps to the methods marked with @Click in the base class.
            returnLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReceiptDetailsActivity_.this.goBack();
                }

            }
            );
        }
        if (singleReceiptButton!= null) {
            singleReceiptButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReceiptDetailsActivity_.this.openSingleReceipt();
                }

            }
            );
        }
        if (relatedOrderView!= null) {
            relatedOrderView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReceiptDetailsActivity_.this.openRelatedOrders();
                }

            }
            );
        }
        // initAdapter runs first because initViews starts loadDetails, and showDetails writes into
        // waterSingleAdapter.
        initAdapter();
        initViews();
    }

    private void readExtras() {
        // A missing bundle or a missing "rid" key leaves receiptId unchanged, which is null on a
        // fresh activity.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("rid")) {
                receiptId = extras_.getString("rid");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the intent reads the extras again, so receiptId follows the new intent.
        super.setIntent(newIntent);
        readExtras();
    }

    public static class ReceiptDetailsIntentBuilder
        extends ActivityIntentBuilder<ReceiptDetailsActivity_.ReceiptDetailsIntentBuilder>
    {

        /**
         * When set, startForResult starts from this fragment instead of the context.
         */
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public ReceiptDetailsIntentBuilder(Context context) {
            super(context, ReceiptDetailsActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Precedence is the support fragment, then the platform fragment, then the base
            // behaviour, which starts from the context given to the constructor.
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

        public ReceiptDetailsActivity_.ReceiptDetailsIntentBuilder receiptId(String rid) {
            // Stores the id under "rid", the key readExtras looks for.
            return super.extra("rid", rid);
        }

    }

}
