/*
 * Builds list rows from PaymentCompanyOrderInfo records, each showing a time, an order id and a
 * pay amount. Rows are recycled through a ViewHolder kept in the view's tag. setData swaps the
 * backing list and calls notifyDataSetChanged so the list view rebuilds its rows.
 */
package com.melvilio.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.model.PaymentCompanyOrderInfo;

import java.util.List;

public class PaymentCompanyOrderAdapter extends BaseAdapter {

    /**
     * The caller's list by reference; null means the view shows no rows.
     */
    private List<PaymentCompanyOrderInfo> orderList;
    private LayoutInflater inflater;
    private Context context;

    @Override
    public Object getItem(int position) {
        return getInfo(position);
    }

    public PaymentCompanyOrderAdapter(Context context, List<PaymentCompanyOrderInfo> mInfoList) {
        this.inflater = LayoutInflater.from(context);
        this.orderList = mInfoList;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return orderList == null ? 0 : orderList.size();
    }

    public PaymentCompanyOrderInfo getInfo(int position) {
        // Null only when the list itself is null; a position past the end still throws from
        // List.get.
        return orderList == null ? null : orderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // The three findViewById lookups run only for a freshly inflated row; a recycled row
        // reuses the holder from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_payment_company_order, null);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.ordersId = (TextView) convertView.findViewById(R.id.tv_ordersID);
            holder.payAmount = (TextView) convertView.findViewById(R.id.tv_payAmount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PaymentCompanyOrderInfo info = getInfo(position);
        holder.time.setText(info.time);
        holder.ordersId.setText(info.ordersID);
        holder.payAmount.setText(info.payAmount);
        return convertView;
    }

    /**
     * Swaps in a new list reference, or null to clear, and triggers a redraw.
     */
    public void setData(List<PaymentCompanyOrderInfo> mInfoList) {
        orderList = mInfoList;
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView time;
        TextView ordersId;
        TextView payAmount;
    }

}
