/*
 * Subclass of GuideActivity that looks up its two annotated view fields and then runs initViews.
 * onCreate makes its own OnViewChangedNotifier current while the base onCreate runs, restores the
 * previous one, and then sets the layout. Every setContentView overload notifies the listeners,
 * which calls onViewChanged. So the layout call is the one trigger for lookup and setup, and
 * viewPager and indicator stay null before it.
 */
package com.melvilio.pay.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.melvilio.pay.R;
import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GuideActivity_ extends GuideActivity
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so it can be restored after
        // super.onCreate. Registration happens while this instance's notifier is current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        registerListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_guide);
    }

    private void registerListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both fields are assigned before initViews because it uses the pager and the indicator
        // right away.
        viewPager = ((ViewPager) hasViews.findViewById(R.id.viewpager));
        indicator = ((CirclePageIndicator) hasViews.findViewById(R.id.indicator));
        initViews();
    }

}
