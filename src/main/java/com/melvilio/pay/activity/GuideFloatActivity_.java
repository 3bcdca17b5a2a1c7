/*
 * Subclass of GuideFloatActivity that sets its layout and wires the close click. onCreate
 * registers this activity as a view-changed listener while its own notifier is current during the
 * base onCreate. It then restores the previous notifier and sets activity_guide_float. Each
 * setContentView overload triggers onViewChanged, which finds lv and attaches a listener that
 * calls close.
 */
package com.melvilio.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.melvilio.pay.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GuideFloatActivity_ extends GuideFloatActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Notifier for this instance. Only listeners registered while it was current receive
     * onViewChanged from this activity's setContentView calls.
     */
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        registerListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_guide_float);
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
        View view = hasViews.findViewById(R.id.lv);
        // If lv is absent from the layout, the screen still loads but nothing closes it on tap.
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    close();
                }
            });
        }
    }

}
