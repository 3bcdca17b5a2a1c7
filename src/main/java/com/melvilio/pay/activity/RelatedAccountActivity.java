/*
 * Shows the user's related accounts in a list. Once the views are bound, setupViews sets the title
 * and attaches an adapter. loadRelatedAccounts posts the stored login key to the server while a
 * loading dialog is shown. A zero status code replaces the adapter's data with the returned list;
 * any other status shows the server's message as a toast. The back control closes the screen.
 */
package com.melvilio.pay.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.adapter.RelatedAccountAdapter;
import com.melvilio.pay.model.RelatedAccountInfo;
import com.melvilio.pay.model.ResponseInfo;
import com.melvilio.pay.network.ApiClient;
import com.melvilio.pay.network.ErrorToastHandler;
import com.melvilio.pay.support.LoadingDialog;
import com.melvilio.pay.support.ResponseParser;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.pay.support.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.activity_related_account)
public class RelatedAccountActivity extends BaseActivity {

    @ViewById(R.id.include_header_content_tv)
    TextView titleTextView;

    @ViewById(R.id.listView)
    ListView listView;

    /**
     * Assigned only in the success callback, so the adapter is first built with the field's
     * initial value and receives the real list later through setData.
     */
    private List<RelatedAccountInfo> accountList;
    private RelatedAccountAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void setupViews() {
        titleTextView.setText(getResources().getString(R.string.title_activity_related_account));
        adapter = new RelatedAccountAdapter(this, accountList);
        listView.setAdapter(adapter);
    }

    /**
     * The method returns as soon as the request is posted. The callbacks run later and dismiss the
     * dialog shown here on both success and failure.
     */
    @AfterViews
    void loadRelatedAccounts() {
        LoadingDialog.showLoading(this);

        Map<String, String> map = new HashMap<String, String>();
        map.put("loginKey", SessionManager.getLoginKey());
        ApiClient.postRequest("https://service.example/User/Relation", ApiClient.toJson(map), new ErrorToastHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LoadingDialog.dismiss();
                ResponseInfo<List<RelatedAccountInfo>> responseInfo = ResponseParser.parseRelatedAccountsResponse(responseString);
                if (responseInfo.statusCode == 0) {
                    accountList = responseInfo.data;
                    adapter.setData(accountList);
                } else {
                    // The toast uses the inherited application field as its context rather than
                    // this activity.
                    ToastUtil.showText(application, responseInfo.message);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LoadingDialog.dismiss();
            }
        });
    }

    @Click(R.id.include_return_id)
    void onBackClicked() {
        finish();
    }
}
