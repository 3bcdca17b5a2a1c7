/*
 * Subclass of LoginActivity that does the view lookups, click bindings and text watchers its
 * annotations ask for, and then calls initViews. onCreate makes its own notifier current while the
 * base onCreate runs, restores the previous one, and sets activity_login. Every setContentView
 * overload fires onViewChanged on the registered listeners. onViewChanged first assigns all seven
 * view fields, then attaches click listeners for login, the two clear buttons and the two links,
 * then text watchers for both edit fields, and finally runs initViews.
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

public final class LoginActivity_ extends LoginActivity
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        registerListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so LoginActivity.onCreate runs before any view
        // exists. Code added there must not use the view fields.
        setContentView(R.layout.activity_login);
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
        registerText = ((TextView) hasViews.findViewById(R.id.tv_login_register));
        loginButton = ((Button) hasViews.findViewById(R.id.btn_login));
        clearUsername = ((View) hasViews.findViewById(R.id.btn_clear_username));
        forgetText = ((TextView) hasViews.findViewById(R.id.tv_login_forget));
        passwordEdit = ((EditText) hasViews.findViewById(R.id.edt_password));
        clearPassword = ((View) hasViews.findViewById(R.id.btn_clear_password));
        usernameEdit = ((EditText) hasViews.findViewById(R.id.edt_username));
        // Each binding is skipped when its id is missing from the layout. A missing view then
        // loses its handler instead of throwing.
        if (registerText != null) {
            registerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRegisterClick();
                }
            });
        }
        if (loginButton != null) {
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    login();
                }
            });
        }
        if (clearPassword != null) {
            clearPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClearPassword();
                }
            });
        }
        if (clearUsername != null) {
            clearUsername.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClearUsername();
                }
            });
        }
        if (forgetText != null) {
            forgetText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onForgetClick();
                }
            });
        }
        {
            // This watcher calls onUsernameChanged from onTextChanged. That happens on every edit,
            // including the setText calls in initViews and in the clear handlers.
            TextView view = ((TextView) hasViews.findViewById(R.id.edt_username));
            if (view != null) {
                view.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        onUsernameChanged();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        }
        {
            TextView view = ((TextView) hasViews.findViewById(R.id.edt_password));
            if (view != null) {
                view.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        onPasswordChanged();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        }
        // initViews runs last, after the watchers are attached. Pre-filling the saved username and
        // password therefore fires both change handlers and sets the clear buttons and the login
        // button state from the saved values.
        initViews();
    }

}
