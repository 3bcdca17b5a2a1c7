/*
 * Subclass that connects RelatedOrderActivity to its views. It copies the "RID" extra into
 * relatedId before the parent onCreate. After the layout is set, it binds the title, list and back
 * views and wires the back click. It then runs setupViews before loadRelatedOrders. The notifier
 * swap and the setContentView overloads make any way of setting content trigger this binding.
 */
package com.melvilio.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilio.pay.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RelatedOrderActivity_
    extends RelatedOrderActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        // readExtras runs here, before super.onCreate and before the layout is set, so relatedId
        // is filled when onViewChanged starts the request.
        registerViewChangedListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_related_order);
    }

    private void registerViewChangedListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleTextView = ((TextView) hasViews.findViewById(R.id.include_header_content_tv));
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        returnView = hasViews.findViewById(R.id.include_return_id);
        if (returnView != null) {
            returnView.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    RelatedOrderActivity_.this.onBackClicked();
                }

            });
        }
        // The adapter is created first, and only then is the request posted.
        setupViews();
        loadRelatedOrders();
    }

    /**
     * relatedId is left untouched when there are no extras or no "RID" key, so any earlier value
     * is kept.
     */
    private void readExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ == null) {
            return ;
        }
        if (extras_.containsKey("RID")) {
            relatedId = extras_.getString("RID");
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras so relatedId follows the new intent. Neither the views nor the list
        // are reloaded by this.
        super.setIntent(newIntent);
        readExtras();
    }

}
