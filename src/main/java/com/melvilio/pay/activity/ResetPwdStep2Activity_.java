/*
 * Hosts the second password-reset screen on top of ResetPwdStep2Activity. It reads the captcha,
 * phone number and entrance from the launching intent. Once a layout is set, it binds the header
 * title, both password fields and the close icon into the parent's fields, then wires the back and
 * submit clicks. Swapping the static notifier in onCreate ties view binding to this instance. All
 * three setContentView variants fire onViewChanged, which ends by calling setupViews, and
 * ResetPwdStep2Builder builds the launching intent with the same extra keys that readExtras reads.
 */
package com.melvilio.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilio.pay.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResetPwdStep2Activity_
  extends ResetPwdStep2Activity
  implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This instance's notifier is the current one only while super.onCreate runs, and the previous
    // notifier is restored afterwards. registerListener runs first, so the extras are already in
    // the fields when the parent's onCreate runs.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
    registerListener(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set after the notifier is restored; the override below triggers onViewChanged,
    // so views are bound only from here on.
    setContentView(R.layout.activity_reset_pwd_step2);
  }

  private void registerListener(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    readExtras();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    notifier.notifyViewChanged(this);
  }

  @Override
  public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    notifier.notifyViewChanged(this);
  }

  @Override
  public void setContentView(android.view.View view) {
    super.setContentView(view);
    notifier.notifyViewChanged(this);
  }

  public static ResetPwdStep2Builder newIntentBuilder(Context context) {
    return new ResetPwdStep2Builder(context);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // A view missing from the layout leaves its field null; the two click targets below are
    // null-checked, so a missing one simply gets no listener.
    titleTextView = ((TextView) hasViews.findViewById(R.id.include_header_content_tv));
    newPwdEdit = ((EditText) hasViews.findViewById(R.id.edt_new_password));
    confirmPwdEdit = ((EditText) hasViews.findViewById(R.id.edt_confirm_new_password));
    closeView = ((ImageView) hasViews.findViewById(R.id.iv_include_return));
    {
      View view = hasViews.findViewById(R.id.include_return_id);
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            ResetPwdStep2Activity_.this.onBackClicked();
          }

        }
        );
      }
    }
    {
      View view = hasViews.findViewById(R.id.btn_submit);
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            ResetPwdStep2Activity_.this.submit();
          }

        }
        );
      }
    }
    // Runs last so the parent's setup sees every view field already assigned.
    setupViews();
  }

  private void readExtras() {
    Bundle extras_ = getIntent().getExtras();
    // Only keys that are present overwrite a field; with no extras at all, every field keeps its
    // current value.
    if (extras_!= null) {
      if (extras_.containsKey("captcha")) {
        captcha = extras_.getString("captcha");
      }
      if (extras_.containsKey("phoneNumber")) {
        phoneNumber = extras_.getString("phoneNumber");
      }
      if (extras_.containsKey("entrance")) {
        entrance = extras_.getInt("entrance");
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // Re-reads the extras so a replacement intent updates the fields; keys absent from the new
    // intent keep the values taken from the old one.
    readExtras();
  }

  public static class ResetPwdStep2Builder
      extends ActivityIntentBuilder<ResetPwdStep2Builder>
  {
    private android.support.v4.app.Fragment supportFragment;
    private android.app.Fragment fragment;

    public ResetPwdStep2Builder(Context context) {
      super(context, ResetPwdStep2Activity_.class);
    }

    @Override
    public void startForResult(int requestCode) {
      // Tries the support fragment first, then the platform fragment, and falls back to the
      // builder's context, so the result goes back to whichever of these was set.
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
     * These keys must match the ones read in readExtras.
     */
    public ResetPwdStep2Activity_.ResetPwdStep2Builder withCaptcha(String captcha) {
      return super.extra("captcha", captcha);
    }

    public ResetPwdStep2Activity_.ResetPwdStep2Builder withPhoneNumber(String phoneNumber) {
      return super.extra("phoneNumber", phoneNumber);
    }

    public ResetPwdStep2Activity_.ResetPwdStep2Builder withEntrance(int entrance) {
      // Stored as an int because readExtras reads it with getInt, which yields 0 for a value of
      // another type.
      return super.extra("entrance", entrance);
    }
  }

}
