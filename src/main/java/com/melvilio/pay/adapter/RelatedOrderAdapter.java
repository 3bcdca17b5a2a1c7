/*
 * Builds list rows from RelatedOrderInfo records, each binding eight text fields: order id,
 * amount, nsort, changjia, specs, caizhi, price and weight. Only the inflater is kept from the
 * Context. Rows are recycled through a ViewHolder in the view's tag, and setData swaps the list
 * and triggers a redraw.
 */
package com.melvilio.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.model.RelatedOrderInfo;

import java.util.List;

public class RelatedOrderAdapter extends BaseAdapter {

    /**
     * The caller's list by reference; null means no rows.
     */
    private List<RelatedOrderInfo> infoList;
    private LayoutInflater inflater;

    @Override
    public Object getItem(int position) {
        return getInfo(position);
    }

    public RelatedOrderAdapter(Context context, List<RelatedOrderInfo> mRelatedInfoList) {
        this.inflater = LayoutInflater.from(context);
        this.infoList = mRelatedInfoList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return infoList == null ? 0 : infoList.size();
    }

    public RelatedOrderInfo getInfo(int position) {
        // Null only when the list is null; a position out of range still throws from List.get.
        return infoList == null ? null : infoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // The eight findViewById lookups run only when a row is first inflated; recycled rows read
        // the cached holder from the tag, which saves the most work in this adapter.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_relatedorder, null);
            holder.ordersId = (TextView) convertView.findViewById(R.id.tv_order_id);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.nsort = (TextView) convertView.findViewById(R.id.tv_nsort);
            holder.changjia = (TextView) convertView.findViewById(R.id.tv_changjia);
            holder.specs = (TextView) convertView.findViewById(R.id.tv_specs);
            holder.caizhi = (TextView) convertView.findViewById(R.id.tv_caizhi);
            holder.price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.weight = (TextView) convertView.findViewById(R.id.tv_weight);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each of the eight fields is set on every bind, so no text from the item a recycled row
        // showed before is left behind.
        RelatedOrderInfo info = getInfo(position);
        holder.ordersId.setText(info.ordersID);
        holder.amount.setText(info.amount);
        holder.nsort.setText(info.nsort);
        holder.changjia.setText(info.changjia);
        holder.specs.setText(info.specs);
        holder.caizhi.setText(info.caizhi);
        holder.price.setText(info.price);
        holder.weight.setText(info.weight);
        return convertView;
    }

    /**
     * Replaces the list reference and redraws; passing null leaves zero rows.
     */
    public void setData(List<RelatedOrderInfo> mRelatedInfoList) {
        infoList = mRelatedInfoList;
        notifyDataSetChanged();
    }

    /**
     * One text view per field of RelatedOrderInfo, in the order they are bound.
     */
    class ViewHolder {
        TextView ordersId;
        TextView amount;
        TextView nsort;
        TextView changjia;
        TextView specs;
        TextView caizhi;
        TextView price;
        TextView weight;
    }

}
