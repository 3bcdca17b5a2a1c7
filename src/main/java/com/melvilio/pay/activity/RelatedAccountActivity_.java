/*
 * Subclass that connects RelatedAccountActivity to its views. onCreate installs a private
 * view-changed notifier, registers with it, runs the parent onCreate, restores the previous
 * notifier and then sets the layout. Each setContentView overload fires that notifier.
 * onViewChanged then looks up the views, attaches the back click and runs the parent's two
 * @AfterViews methods.
 */
package com.melvilio.pay.activity;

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

public final class RelatedAccountActivity_
    extends RelatedAccountActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
    // Registering while viewChangedNotifier_ is the current notifier attaches this activity to its
    // own notifier. Putting the old notifier back afterwards limits the swap to this setup.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        registerViewChangedListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_related_account);
    }

    private void registerViewChangedListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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
        View view_include_return = hasViews.findViewById(R.id.include_return_id);
        // The click listener is attached only if the layout contains this view.
        if (view_include_return!= null) {
            view_include_return.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    RelatedAccountActivity_.this.onBackClicked();
                }

            });
        }
        // Here the request is posted before setupViews creates the adapter that the request's
        // success callback fills.
        loadRelatedAccounts();
        setupViews();
    }

}
