/*
 * Fills the available-money tab. parsePage writes the balance into the header text and returns the
 * detail rows, and showPage merges those rows into the details list that the adapter was built on.
 */
package com.melvilio.pay.fragment;

import android.view.View;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.adapter.AvailableMoneyAdapter;
import com.melvilio.pay.model.AvailableMoneyInfo;
import com.melvilio.pay.model.ResponseInfo;
import com.melvilio.pay.support.ResponseParser;
import com.melvilio.pay.support.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 可用金额: 余额与收支明细.
 */
public class AvailableMoneyFragmentHelper extends BaseFragment<AvailableMoneyInfo.DetailInfo> {

    private TextView amountText;
    private AvailableMoneyAdapter adapter;
    private List<AvailableMoneyInfo.DetailInfo> details = new ArrayList<AvailableMoneyInfo.DetailInfo>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_available_money;
    }

    @Override
    protected String getUrl() {
        return "https://app.fundsapp.example/Funds/AvailableMoney";
    }

    @Override
    protected void setupViews(View view) {
        amountText = (TextView) view.findViewById(R.id.tv_available_amount);
        // The adapter is given the same details list that showPage fills later.
        adapter = new AvailableMoneyAdapter(getActivity(), details);
        listView.setAdapter(adapter);
    }

    @Override
    protected List<AvailableMoneyInfo.DetailInfo> parsePage(String responseString) {
        ResponseInfo<AvailableMoneyInfo> response = ResponseParser.parseAvailableMoneyResponse(responseString);
        if (response.statusCode != 0) {
            // Returning null makes BaseFragment show nothing and keep its page index.
            ToastUtil.showText(getActivity(), response.message);
            return null;
        }
        // The balance is set again on every successful page, later pages included.
        amountText.setText(response.data.amount);
        return response.data.list;
    }

    @Override
    protected void showPage(List<AvailableMoneyInfo.DetailInfo> page, boolean first) {
        if (first) {
            // Clearing on page 0 means a pull from the top replaces the rows instead of adding
            // duplicates.
            details.clear();
        }
        details.addAll(page);
        // Passes the merged list, so the adapter holds all the pages loaded so far.
        adapter.setData(details);
    }
}
