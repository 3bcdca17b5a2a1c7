/*
 * Builds list rows from InterestInfo.DetailInfo entries, each showing a time and an amount.
 * getView recycles rows through a ViewHolder held in the view's tag. setData swaps the backing
 * list and calls notifyDataSetChanged so the list view rebuilds from the new data.
 */
package com.melvilio.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.model.InterestInfo;

import java.util.List;

public class InterestAdapter extends BaseAdapter {

    /**
     * The caller's list by reference; null means no rows.
     */
    private List<InterestInfo.DetailInfo> infoList;
    private LayoutInflater inflater;
    private Context context;

    @Override
    public Object getItem(int position) {
        return getInfo(position);
    }

    public InterestAdapter(Context context, List<InterestInfo.DetailInfo> mInfoList) {
        this.inflater = LayoutInflater.from(context);
        this.infoList = mInfoList;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return infoList == null ? 0 : infoList.size();
    }

    public InterestInfo.DetailInfo getInfo(int position) {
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
        // A new row is inflated only when there is none to recycle; its two text views are cached
        // in the holder so later binds skip lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_interest, null);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        InterestInfo.DetailInfo info = getInfo(position);
        holder.time.setText(info.time);
        holder.amount.setText(info.amount);
        return convertView;
    }

    /**
     * Replaces the list reference and triggers a redraw; null empties the view.
     */
    public void setData(List<InterestInfo.DetailInfo> mInfoList) {
        infoList = mInfoList;
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView time;
        TextView amount;
    }

}
