/*
 * Builds list rows from ContractInfo records, each showing company, contract count, contract
 * amount and pay amount. Rows are recycled through a ViewHolder kept in each view's tag. setData
 * swaps the backing list and calls notifyDataSetChanged, which makes the list view call getCount
 * and getView again.
 */
package com.melvilio.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.model.ContractInfo;

import java.util.List;

public class ContractAdapter extends BaseAdapter {

    /**
     * The caller's list itself, not a copy; null means no rows.
     */
    private List<ContractInfo> infoList;
    private LayoutInflater inflater;
    private Context context;

    @Override
    public Object getItem(int position) {
        return getInfo(position);
    }

    public ContractAdapter(Context context, List<ContractInfo> mInfoList) {
        this.inflater = LayoutInflater.from(context);
        this.infoList = mInfoList;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows instead of failing.
        return infoList == null ? 0 : infoList.size();
    }

    public ContractInfo getInfo(int position) {
        // Null only when the whole list is null; a position past the end still throws from
        // List.get.
        return infoList == null ? null : infoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Only freshly inflated rows pay for the four findViewById lookups; recycled rows read the
        // holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_payment, null);
            holder.company = (TextView) convertView.findViewById(R.id.tv_company);
            holder.contractCount = (TextView) convertView.findViewById(R.id.tv_contractCount);
            holder.contractAmount = (TextView) convertView.findViewById(R.id.tv_contractAmount);
            holder.payAmount = (TextView) convertView.findViewById(R.id.tv_payAmount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ContractInfo info = getInfo(position);
        holder.company.setText(info.company);
        holder.contractCount.setText(info.contractCount);
        holder.contractAmount.setText(info.contractAmount);
        holder.payAmount.setText(info.payAmount);
        return convertView;
    }

    /**
     * Swaps in a new list reference, or null for an empty view, and triggers a redraw.
     */
    public void setData(List<ContractInfo> mInfoList) {
        infoList = mInfoList;
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView company;
        TextView contractCount;
        TextView contractAmount;
        TextView payAmount;
    }

}
