/*
 * Connects AccountActivity to its layout and buttons. onCreate makes this activity's own notifier
 * current while super.onCreate runs, registers this object with it, and then sets the layout.
 * Every setContentView overload reports the change, and that runs onViewChanged. onViewChanged
 * fills the four text fields, gives each of six buttons a listener that calls the matching
 * AccountActivity handler, and calls setupViews last, so setupViews always sees the fields already
 * assigned.
 */
package com.melvilio.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvilio.pay.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that binds the account views and the six click handlers of AccountActivity,
 * then runs setupViews.
 */
public final class AccountActivity_
    extends AccountActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * One notifier per instance; notifyViewChanged on it reaches the listeners that were
     * registered while it was the current notifier, which here is this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept so it can be put back once super.onCreate returns, and
        // registrations made by other screens are left alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which assigns the view fields.
        setContentView(R.layout.activity_account);
    }

    private void registerListener(Bundle savedInstanceState) {
        // savedInstanceState is not used; registering this listener is the only step.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The notification comes after super, so the views already exist when onViewChanged looks
        // them up.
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
        // findViewById returns null for an id that is missing from the layout, and then the field
        // stays null.
        companyView = ((TextView) hasViews.findViewById(R.id.tv_company));
        accountAdminView = ((TextView) hasViews.findViewById(R.id.tv_accountAdmin));
        mobileNumberView = ((TextView) hasViews.findViewById(R.id.tv_mobileNumber));
        headerTitle = ((TextView) hasViews.findViewById(R.id.include_header_content_tv));
        {
            View view = hasViews.findViewById(R.id.include_return_id);
            // A button missing from the layout is skipped instead of crashing, and its handler
            // then never runs.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AccountActivity_.this.onReturnClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_related_account);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AccountActivity_.this.onRelatedAccountClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_change_pwd);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AccountActivity_.this.onChangePwdClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_reset_pwd);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AccountActivity_.this.onResetPwdClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_editLock);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AccountActivity_.this.onConfirmLockClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_signout);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AccountActivity_.this.onLogoutClick();
                    }

                }
                );
            }
        }
        // Called after every field and listener is set, so setupViews can use any of them.
        setupViews();
    }

}
