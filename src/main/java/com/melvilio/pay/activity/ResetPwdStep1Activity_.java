/*
 * Subclass that connects ResetPwdStep1Activity to its views. It reads the entrance extra before
 * the parent onCreate. Once the layout is set, it binds the phone, captcha, title, close and
 * send-code views. It routes the back, send-code and submit clicks to the parent's handlers, then
 * runs setupViews. ResetPwdStep1Builder builds an intent aimed at this class with an optional
 * entrance extra. When started for a result, it launches from the fragment it holds, or otherwise
 * from the context.
 */
package com.melvilio.pay.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilio.pay.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResetPwdStep1Activity_
    extends ResetPwdStep1Activity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        registerViewChangedListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_reset_pwd_step1);
    }

    private void registerViewChangedListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The extras are read before the parent onCreate and before the views are bound, so
        // setupViews sees the correct entrance.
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

    /**
     * Entry point for callers. For example, intentBuilder(ctx).setEntrance(1) followed by the base
     * builder's start opens the login-password branch.
     */
    public static ResetPwdStep1Builder intentBuilder(Context context) {
        return new ResetPwdStep1Builder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        sendCaptchaButton = ((Button) hasViews.findViewById(R.id.btn_get_captcha));
        titleTextView = ((TextView) hasViews.findViewById(R.id.include_header_content_tv));
        phoneEdit = ((EditText) hasViews.findViewById(R.id.edt_phoneNumber));
        closeButton = ((ImageView) hasViews.findViewById(R.id.iv_include_return));
        captchaEdit = ((EditText) hasViews.findViewById(R.id.edt_captcha));
        View view_include_return = hasViews.findViewById(R.id.include_return_id);
        if (view_include_return!= null) {
            view_include_return.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ResetPwdStep1Activity_.this.onBackClicked();
                }

            });
        }
        // This is the same button that the countdown updates; here it is wired to sendCaptcha.
        if (sendCaptchaButton!= null) {
            sendCaptchaButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ResetPwdStep1Activity_.this.sendCaptcha();
                }

            });
        }
        View view_btn_submit = hasViews.findViewById(R.id.btn_submit);
        if (view_btn_submit!= null) {
            view_btn_submit.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ResetPwdStep1Activity_.this.verifyCaptcha();
                }

            });
        }
        // Runs last, so setupViews finds titleTextView, closeButton and sendCaptchaButton already
        // assigned.
        setupViews();
    }

    private void readExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ == null) {
            return ;
        }
        // When the key is missing, entrance keeps its previous value. Its default is 0, which
        // takes the payment-password branch.
        if (extras_.containsKey("entrance")) {
            entrance = extras_.getInt("entrance");
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so entrance follows the new intent. The title set in setupViews is
        // not refreshed.
        readExtras();
    }

    /**
     * setEntrance puts the extra into the intent held by ActivityIntentBuilder and returns the
     * builder, so calls can be chained.
     */
    public static class ResetPwdStep1Builder
        extends ActivityIntentBuilder<ResetPwdStep1Builder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public ResetPwdStep1Builder(Context context) {
            super(context, ResetPwdStep1Activity_.class);
        }

        public ResetPwdStep1Builder setEntrance(int mEntrance) {
            return super.extra("entrance" , mEntrance);
        }

        @Override
        public void startForResult(int requestCode) {
            // The support fragment is tried first, then the platform fragment, so the result
            // returns to that fragment. With neither, the base builder starts the activity from
            // the context.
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

    }

}
