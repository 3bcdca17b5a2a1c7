/*
 * Subclass of ChangeLoginPwdActivity that carries out its view, click and text-change annotations.
 * While the parent's onCreate runs, its own notifier is current, so registerListener attaches this
 * activity to it; the previous notifier is then restored and the layout set. Every setContentView
 * overload notifies after setting content, which runs onViewChanged to bind the five view fields,
 * hook the submit and return clicks, add a watcher to each password field and call setupViews.
 */
package com.melvilio.pay.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvilio.pay.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChangeLoginPwdActivity_
    extends ChangeLoginPwdActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restored before setContentView; the view-changed call below goes through the notifier
        // held in the field, so it does not depend on which notifier is current.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The overriding setContentView triggers onViewChanged, so the view fields stay null until
        // this line returns.
        setContentView(R.layout.activity_change_login_pwd);
    }

    private void registerListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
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
        // Fields are assigned before any listener is added or setupViews runs, because both the
        // click and the text handlers read them.
        submitButton = ((Button) hasViews.findViewById(R.id.btn_submit));
        newPasswordEdit = ((EditText) hasViews.findViewById(R.id.edt_new_password));
        confirmPasswordEdit = ((EditText) hasViews.findViewById(R.id.edt_confirm_new_password));
        oldPasswordEdit = ((EditText) hasViews.findViewById(R.id.edt_old_password));
        headerTitle = ((TextView) hasViews.findViewById(R.id.include_header_content_tv));
        // A layout without btn_submit leaves the field null and attaches no click handler.
        if (submitButton!= null) {
            submitButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ChangeLoginPwdActivity_.this.onSubmitClick();
                }

            }
            );
        }
        {
            // The return row gets a click handler but no field, since the parent class holds no
            // reference to it.
            View view = hasViews.findViewById(R.id.include_return_id);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ChangeLoginPwdActivity_.this.onReturnClick();
                    }

                }
                );
            }
        }
        {
            TextView view = ((TextView) hasViews.findViewById(R.id.edt_new_password));
            if (view!= null) {
                // Each watcher forwards only onTextChanged; the before and after hooks are empty.
                // updateSubmitState therefore first runs on the first edit, and until then the
                // submit button keeps the state the layout gives it.
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        ChangeLoginPwdActivity_.this.onNewPasswordChanged();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }

                }
                );
            }
        }
        {
            // The watchers are added in the order new, old, confirm, but all three call
            // updateSubmitState, so their order has no effect.
            TextView view = ((TextView) hasViews.findViewById(R.id.edt_old_password));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        ChangeLoginPwdActivity_.this.onOldPasswordChanged();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }

                }
                );
            }
        }
        {
            TextView view = ((TextView) hasViews.findViewById(R.id.edt_confirm_new_password));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        ChangeLoginPwdActivity_.this.onConfirmPasswordChanged();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }

                }
                );
            }
        }
        // Last step, after all fields and listeners are in place, so the header title that
        // setupViews sets is already bound.
        setupViews();
    }

}
