/*
 * Fills the profit tab. parsePage puts the total profit into the header text and returns the
 * detail rows, and showPage merges them into the details list that the adapter shares.
 */
package com.melvilio.pay.fragment;

import android.view.View;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.adapter.InterestAdapter;
import com.melvilio.pay.model.InterestInfo;
import com.melvilio.pay.model.ResponseInfo;
import com.melvilio.pay.support.ResponseParser;
import com.melvilio.pay.support.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 收益明细: 累计收益与每笔收益.
 */
public class ProfitFragmentHelper extends BaseFragment<InterestInfo.DetailInfo> {

    private TextView profitText;
    private InterestAdapter adapter;
    private List<InterestInfo.DetailInfo> details = new ArrayList<InterestInfo.DetailInfo>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_profit;
    }

    @Override
    protected String getUrl() {
        return "https://app.fundsapp.example/Funds/Profit";
    }

    @Override
    protected void setupViews(View view) {
        profitText = (TextView) view.findViewById(R.id.tv_total_profit);
        // Built on the same details list that showPage later clears and extends.
        adapter = new InterestAdapter(getActivity(), details);
        listView.setAdapter(adapter);
    }

    @Override
    protected List<InterestInfo.DetailInfo> parsePage(String responseString) {
        ResponseInfo<InterestInfo> response = ResponseParser.parseInterestResponse(responseString);
        if (response.statusCode != 0) {
            // A non-zero statusCode shows the server's message; the null return leaves the list
            // and the page index unchanged.
            ToastUtil.showText(getActivity(), response.message);
            return null;
        }
        // The total is set again on every successful page.
        profitText.setText(response.data.amount);
        return response.data.list;
    }

    @Override
    protected void showPage(List<InterestInfo.DetailInfo> page, boolean first) {
        if (first) {
            // Page 0 starts over, so pulling from the top does not stack duplicate rows.
            details.clear();
        }
        details.addAll(page);
        // Hands over the whole accumulated list each time.
        adapter.setData(details);
    }
}
