/*
 * Sets up the registration screen's header: the title comes from the register title string, the
 * back icon is replaced by a close icon, and tapping the return area finishes the activity.
 */
package com.melvilio.pay.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilio.pay.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

    @ViewById(R.id.include_header_content_tv) TextView titleText;
    @ViewById(R.id.iv_include_return) ImageView backIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void initViews(){
        titleText.setText(getResources().getString(R.string.title_activity_register));
        // setBackgroundResource draws the close drawable behind the image view rather than as its
        // image.
        backIcon.setBackgroundResource(R.drawable.ic_close);
    }

    @Click(R.id.include_return_id)
    void goBack(){
        finish();
    }
}
