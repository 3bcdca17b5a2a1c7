/*
 * Binds the payment detail views, reads the rid extra and wires the receipt, return and
 * related-order clicks, and provides a builder that starts the screen with an RID. onCreate reads
 * the extra before the parent's onCreate, then sets the layout, which reaches onViewChanged
 * through the setContentView overrides. onViewChanged looks up the twenty views and attaches
 * listeners where a view was found. It then runs initList followed by initHeader, which starts the
 * detail request.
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

public final class PaymentDetailsActivity_ extends PaymentDetailsActivity implements HasViews, OnViewChangedListener {


    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap covers only the parent's onCreate. The previous notifier is restored before the
        // layout is set, and this activity's own notifier then delivers onViewChanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_payment_details);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // rid must be set before the views are bound, because initHeader sends it in the request
        // straight after binding.
        loadExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Rebinds the fields and listeners to whatever content was just set.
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

    public static PaymentDetailsIntentBuilder builder(Context context) {
        return new PaymentDetailsIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only the three clickable views are null-checked below; initList, initHeader and
        // showOrder use the other fields directly.
        returnLayout = ((LinearLayout) hasViews.findViewById(R.id.include_return_id));
        companyText = ((TextView) hasViews.findViewById(R.id.tv_company));
        mtBusinessMan = ((TextView) hasViews.findViewById(R.id.tv_business_man));
        relatedOrderView = ((android.view.View) hasViews.findViewById(R.id.rv_related_order));
        mtSettleAmount = ((TextView) hasViews.findViewById(R.id.tv_settle_amount));
        scrollView = ((ScrollView) hasViews.findViewById(R.id.scrollView));
        totalWaterInText = ((TextView) hasViews.findViewById(R.id.tv_total_water_single_in));
        ordersIdText = ((TextView) hasViews.findViewById(R.id.tv_orders_id));
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        ordersAmountText = ((TextView) hasViews.findViewById(R.id.tv_orders_amount));
        otherAmountText = ((TextView) hasViews.findViewById(R.id.tv_other_amount));
        mtPaidAmount = ((TextView) hasViews.findViewById(R.id.tv_paid_amount));
        singleReceiptButton = ((Button) hasViews.findViewById(R.id.btn_single_receipt));
        mtSettleBalance = ((TextView) hasViews.findViewById(R.id.tv_settle_balance));
        headerTitle = ((TextView) hasViews.findViewById(R.id.include_header_content_tv));
        totalAmountText = ((TextView) hasViews.findViewById(R.id.tv_total_amount));
        totalWaterOutText = ((TextView) hasViews.findViewById(R.id.tv_total_water_single_out));
        mtRefundAmount = ((TextView) hasViews.findViewById(R.id.tv_refund_amount));
        payTypeText = ((TextView) hasViews.findViewById(R.id.tv_pay_type));
        ordersTimeText = ((TextView) hasViews.findViewById(R.id.tv_orders_time));
        if (singleReceiptButton != null) {
            singleReceiptButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PaymentDetailsActivity_.this.openReceipt();
                }
            });
        }
        if (returnLayout != null) {
            returnLayout.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PaymentDetailsActivity_.this.goBack();
                }
            });
        }
        if (relatedOrderView != null) {
            relatedOrderView.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PaymentDetailsActivity_.this.openRelatedOrders();
                }
            });
        }
        // initList goes first so the adapter exists before initHeader sends the request whose
        // response showOrder passes to it.
        initList();
        initHeader();
    }

    private void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Without the extra, rid stays null.
            if (extras_.containsKey("rid")) {
                rid = ((String) extras_.getString("rid"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Only rid is updated; the details already shown stay until something reloads them.
        loadExtras();
    }

    public static class PaymentDetailsIntentBuilder
        extends ActivityIntentBuilder<PaymentDetailsIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public PaymentDetailsIntentBuilder(Context context) {
            super(context, PaymentDetailsActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Prefers a support fragment, then a framework fragment, and otherwise starts from the
            // builder's context.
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
         * Writes the rid key that loadExtras reads; openOrderDetail in the company order list
         * starts this screen through it.
         */
        public PaymentDetailsIntentBuilder rid(String rid) {
            return super.extra("rid", rid);
        }

    }

}
