/*
 * Fills the pending-settlement tab, which has no header. parsePage unwraps the rows from the paged
 * reply, and showPage passes them to WaitSettleMoneyAdapter, which holds the rows itself instead
 * of a list kept in this fragment.
 */
package com.melvilio.pay.fragment;

import android.view.View;

import com.melvilio.pay.R;
import com.melvilio.pay.adapter.WaitSettleMoneyAdapter;
import com.melvilio.pay.model.PaymentListInfo;
import com.melvilio.pay.model.ResponseInfo;
import com.melvilio.pay.model.SettleMoneyInfo;
import com.melvilio.pay.support.ResponseParser;
import com.melvilio.pay.support.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 待结算金额: 待结算的款项, 点一行看详情.
 */
public class WaitSettleFragment extends BaseFragment<SettleMoneyInfo> {

    private WaitSettleMoneyAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wait_settle;
    }

    @Override
    protected String getUrl() {
        return "https://app.fundsapp.example/Funds/WaitSettleMoney";
    }

    @Override
    protected void setupViews(View view) {
        adapter = new WaitSettleMoneyAdapter(getActivity());
        // appendData needs a list to add to, even before the first page arrives
        adapter.setData(new ArrayList<SettleMoneyInfo>());
        listView.setAdapter(adapter);
    }

    @Override
    protected List<SettleMoneyInfo> parsePage(String responseString) {
        // The rows sit inside PaymentListInfo, so data.list is the page.
        ResponseInfo<PaymentListInfo<SettleMoneyInfo>> response = ResponseParser.parseWaitSettleResponse(responseString);
        if (response.statusCode != 0) {
            // A refused reply shows its message, and returning null keeps the current rows.
            ToastUtil.showText(getActivity(), response.message);
            return null;
        }
        return response.data.list;
    }

    @Override
    protected void showPage(List<SettleMoneyInfo> page, boolean first) {
        if (first) {
            // Page 0 replaces the adapter's data; every later page is appended to it.
            adapter.setData(page);
        } else {
            adapter.appendData(page);
        }
    }
}
