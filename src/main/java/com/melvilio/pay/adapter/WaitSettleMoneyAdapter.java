/*
 * Builds list rows from SettleMoneyInfo records, each showing company, username, time and amount,
 * and opens a details screen when a row is tapped. setData replaces the list and appendData adds
 * to it, and both trigger a redraw. Rows are recycled through a ViewHolder kept in the tag, and a
 * new click listener is set on each bind.
 */
package com.melvilio.pay.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.activity.WaitSettleMoneyDetailsActivity;
import com.melvilio.pay.model.SettleMoneyInfo;

import java.util.List;

public class WaitSettleMoneyAdapter extends BaseAdapter {

    /**
     * Null until setData is first called; getCount treats null as zero rows.
     */
    private List<SettleMoneyInfo> settleList;
    private LayoutInflater inflater;
    private Context context;

    public WaitSettleMoneyAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setData(List<SettleMoneyInfo> list) {
        // Keeps the caller's list by reference, so a later appendData adds into that same list
        // object.
        this.settleList = list;
        notifyDataSetChanged();
    }

    public void appendData(List<SettleMoneyInfo> list) {
        // Needs setData to have set a non-null list first; the new items go to the end of that
        // list.
        settleList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return settleList != null ? settleList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this does not check for a null list.
        return settleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The item is read before the recycle check; the holder only caches views, so every bind
        // sets all four fields again.
        final SettleMoneyInfo info = settleList.get(position);
        ViewHolder holder;
        // The four lookups run only for a newly inflated row; recycled rows take the holder from
        // the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_wait_settle_money, null);
            holder.company = (TextView) convertView.findViewById(R.id.company_name_tv);
            holder.username = (TextView) convertView.findViewById(R.id.business_man_tv);
            holder.time = (TextView) convertView.findViewById(R.id.settle_time_tv);
            holder.amount = (TextView) convertView.findViewById(R.id.settle_money_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.company.setText(info.company);
        holder.username.setText(info.username);
        holder.time.setText(info.time);
        holder.amount.setText(info.amount);

        // The RID is captured in a final local, and a new listener is set on every bind, so a
        // recycled row opens the details of the item it now shows.
        final String rid = info.RID;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WaitSettleMoneyDetailsActivity.class);
                // The details screen gets only this id, under the key "rid"; it has to load
                // everything else itself.
                intent.putExtra("rid", rid);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView company;
        TextView username;
        TextView time;
        TextView amount;
    }

}
