/*
 * Collects free-text feedback and posts it, with the session's login key, as a JSON body to the
 * feedback endpoint. Input must be non-empty and at most 200 characters. onCreate inflates the
 * layout and then runs initViews, initHeader and bindListeners in that order, because the later
 * two use the view fields that initViews fills. A single onClick handles both the back area and
 * the submit button by view id. A loading dialog covers the request and is dismissed in both the
 * success and the failure callback.
 */
package com.melvilio.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.model.ResponseInfo;
import com.melvilio.pay.network.ApiClient;
import com.melvilio.pay.network.HttpResponseHandler;
import com.melvilio.pay.support.LoadingDialog;
import com.melvilio.pay.support.ResponseParser;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.pay.support.ToastUtil;
import com.melvilio.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class FeedBackActivity extends BaseLockActivity implements View.OnClickListener {
    private LinearLayout returnLayout;
    private TextView headerContent;

    private Button submitButton;
    private EditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initViews();
        initHeader();
        bindListeners();
    }

    /**
     * Until this runs, all four view fields are null, so it must come before any step that touches
     * them.
     */
    private void initViews() {
        returnLayout = (LinearLayout) findViewById(R.id.include_return_id);
        headerContent = (TextView) findViewById(R.id.include_header_content_tv);
        submitButton = (Button) findViewById(R.id.feed_back_submit_btn);
        contentEdit = (EditText) findViewById(R.id.comment_content_id);
    }

    private void initHeader() {
        returnLayout.setVisibility(View.VISIBLE);
        headerContent.setText("反馈");
    }

    private void bindListeners() {
        returnLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_return_id:
                finish();
                break;

            case R.id.feed_back_submit_btn:
                submitFeedback();
                break;
        }
    }

    private void submitFeedback() {
        String content = contentEdit.getText().toString();
        // Checks run in order: empty first, then the 200 limit. String.length counts UTF-16 units,
        // so a 200-character entry passes and a 201-character one is refused. Only text that
        // passes both checks reaches the network.
        if (StringUtil.isEmpty(content)) {
            ToastUtil.showText(this,"请输入反馈内容");
        } else if (content.length() > 200) {
            ToastUtil.showText(this,"反馈信息不能超过200字");
        } else {
            LoadingDialog.show(this, "正在提交反馈内容,请稍等...");

            // The body is a two-key map serialized by ApiClient.toJson. loginKey ties the feedback
            // to the current session.
            Map<String, String> map = new HashMap<>();
            map.put("loginKey", SessionManager.getLoginKey());
            map.put("content", content);
            ApiClient.postRequest("https://app.service.example/User/Feedback", ApiClient.toJson(map), new HttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    ResponseInfo<Object> responseInfo = ResponseParser.parseObjectResponse(responseString);
                    // A statusCode of 0 in the parsed body means accepted and closes the screen.
                    // Any other code shows the server's message and keeps the screen and its text
                    // open for another try.
                    if (responseInfo.statusCode == 0) {
                        ToastUtil.showText(FeedBackActivity.this,"您的反馈内容已成功提交");
                        finish();
                    } else {
                        ToastUtil.showText(FeedBackActivity.this,responseInfo.message);
                    }
                    LoadingDialog.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // On transport failure the screen closes and the typed text is dropped, after
                    // a generic failure toast.
                    ToastUtil.showText(FeedBackActivity.this,"反馈失败");
                    finish();
                    LoadingDialog.dismiss();
                }
            });
        }
    }
}
