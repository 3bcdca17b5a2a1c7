/*
 * Connects MoneyInfoActivity to its layout. onCreate registers this object as the view listener
 * around super.onCreate, and then setting the layout fires onViewChanged, which finds the tab host
 * and calls initTabs. Every setContentView overload sends the notification, so the binding happens
 * whichever overload is used.
 */
package com.melvilio.pay.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;

import com.melvilio.pay.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that binds the FragmentTabHost of MoneyInfoActivity, then runs initTabs.
 */
public final class MoneyInfoActivity_
    extends MoneyInfoActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier makes registerListener attach to it; the previous
        // notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // super.onCreate has set the inflater that initTabs uses; setting the layout fires
        // onViewChanged.
        setContentView(R.layout.activity_money_info);
    }

    private void registerListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Notifies only after the layout is in place, so tabHost can be found.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looks up the platform id tabhost, so the layout's FragmentTabHost must use
        // android:id/tabhost or the field stays null.
        tabHost = ((FragmentTabHost) hasViews.findViewById(android.R.id.tabhost));
        initTabs();
    }

}
