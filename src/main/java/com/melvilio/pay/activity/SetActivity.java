/*
 * A settings screen that shows the app version and a per-user notification switch. Taps go to an
 * external download page, feedback, a call-to-support dialog, an update check, the about screen,
 * or back. One click handler serves all seven views by switching on the view id. The notification
 * preference is stored under IS_RECEIVE_NOTIFY followed by the current username and defaults to
 * true. initContent and the toggle both read that same key, so the icon matches the stored value.
 */
package com.melvilio.pay.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.util.PrefsUtil;
import com.melvilio.util.UpgradeManager;

public class SetActivity extends BaseLockActivity implements View.OnClickListener {

    private LinearLayout returnLayout;
    private TextView titleView;
    private RelativeLayout downloadLayout, checkUpdateLayout, aboutLayout;
    private TextView versionView, callPhoneView;
    private ImageButton notifyToggle;
    private RelativeLayout feedBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        initViews();
        initContent();
        bindListeners();
    }

    private void initViews() {
        returnLayout = (LinearLayout) findViewById(R.id.include_return_id);
        returnLayout.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.include_header_content_tv);
        downloadLayout = (RelativeLayout) findViewById(R.id.xia_zai_zhang_zhong_gang_shi);
        notifyToggle = (ImageButton) findViewById(R.id.notify_set_img_btn);
        feedBackLayout = (RelativeLayout) findViewById(R.id.feed_back_btn);
        callPhoneView = (TextView) findViewById(R.id.call_phone_tv);
        checkUpdateLayout = (RelativeLayout) findViewById(R.id.check_update_tv);
        aboutLayout = (RelativeLayout) findViewById(R.id.abort_line_relative_layout);
        versionView = (TextView) findViewById(R.id.tv_version);
    }

    private void initContent() {
        titleView.setText("设置");
        versionView.setText("v" + MApplication.appInfo.appVersionName);
        // The key is per user, so with username u1 it reads IS_RECEIVE_NOTIFYu1; a user with no
        // stored value sees the switch on.
        boolean isReceiveNotify = PrefsUtil.getBooleanOrDefault(this,
                "IS_RECEIVE_NOTIFY" + SessionManager.getUsername(), true);
        // Sets the icon from the stored value so the switch reflects the preference each time the
        // screen opens.
        if (isReceiveNotify) {
            notifyToggle.setBackgroundResource(R.drawable.ic_news_switch_on);
        } else {
            notifyToggle.setBackgroundResource(R.drawable.ic_news_switch_off);
        }
    }

    private void bindListeners() {
        returnLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        notifyToggle.setOnClickListener(this);
        feedBackLayout.setOnClickListener(this);
        callPhoneView.setOnClickListener(this);
        checkUpdateLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.xia_zai_zhang_zhong_gang_shi:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // ACTION_VIEW with a web address lets whichever installed app handles such links
                // open the page.
                Uri content_url = Uri.parse("http://app.downloadsite.example/");
                intent.setData(content_url);
                startActivity(intent);
                break;
            case R.id.notify_set_img_btn:
                // Reads the stored value rather than the icon, flips the icon to the opposite
                // state and stores the negation, so each tap alternates between on and off.
                boolean isReceiveNotify = PrefsUtil.getBooleanOrDefault(this,
                        "IS_RECEIVE_NOTIFY" + SessionManager.getUsername(), true);
                if (isReceiveNotify) {
                    notifyToggle.setBackgroundResource(R.drawable.ic_news_switch_off);
                } else {
                    notifyToggle.setBackgroundResource(R.drawable.ic_news_switch_on);
                }
                PrefsUtil.putBoolean(this,
                        "IS_RECEIVE_NOTIFY" + SessionManager.getUsername(), !isReceiveNotify);
                break;
            case R.id.feed_back_btn:
                Intent feedbackIntent = new Intent();
                feedbackIntent.setClass(this, FeedBackActivity.class);
                startActivity(feedbackIntent);
                break;
            case R.id.call_phone_tv:
                showCallDialog();
                break;
            case R.id.check_update_tv:
                checkUpdate();
                break;
            case R.id.abort_line_relative_layout:
                Intent aboutIntent = new Intent();
                aboutIntent.setClass(this, AboutActivity_.class);
                startActivity(aboutIntent);
                break;
            case R.id.include_return_id:
                finish();
                break;
        }
    }

    private void checkUpdate() {
        // A new UpgradeManager is built on each tap, and the whole check is handed to it.
        UpgradeManager upgrade = new UpgradeManager(this);
        upgrade.checkUpdate();
    }

    /**
     * 弹出打电话对话框
     */
    private void showCallDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // show() comes first because AlertDialog installs its own content when shown. Setting the
        // custom layout on the window afterwards replaces that content, whereas setting it before
        // would be overwritten.
        dialog.show();

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; window.setContentView below attaches it as the dialog's whole
        // content.
        View layout = inflater.inflate(R.layout.dialog_choose_no_title, null);
        Window window = dialog.getWindow();
        window.setContentView(layout);

        // 内容
        final TextView content = (TextView) layout.findViewById(R.id.message);
        final Button btnEnter = (Button) layout.findViewById(R.id.positiveButton);
        final Button btnCancel = (Button) layout.findViewById(R.id.negativeButton);
        content.setText("确定致电客服热线?");

        // 点击事件
        btnEnter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String phoneString = "4000000000";
                // ACTION_CALL dials at once, without the dialer's confirmation step, and needs the
                // CALL_PHONE permission, so the confirmation in this dialog is the only prompt
                // before dialling.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneString));
                startActivity(intent);
                // The dialog closes after the call activity is started; the cancel button only
                // closes it.
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
