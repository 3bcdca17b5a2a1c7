/*
 * Builds list rows from WaterSingleInfo records, each showing a time, an incoming amount and an
 * outgoing amount with a currency sign in front. setData swaps the backing list and triggers a
 * redraw. getView recycles rows through a ViewHolder stored in the view's tag.
 */
package com.melvilio.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.model.WaterSingleInfo;

import java.util.List;

public class WaterSingleAdapter extends BaseAdapter {

    /**
     * Null until setData is called; getCount treats null as zero rows.
     */
    private List<WaterSingleInfo> waterList;
    private LayoutInflater inflater;
    private Context context;

    public WaterSingleAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setData(List<WaterSingleInfo> list) {
        // Keeps the caller's list by reference; passing null empties the view.
        this.waterList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return waterList != null ? waterList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this does not check for a null list.
        return waterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final WaterSingleInfo info = waterList.get(position);
        ViewHolder holder;
        // The three lookups run only for a newly inflated row; a recycled row reuses the holder on
        // its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_water_single, null);
            holder.time = (TextView) convertView.findViewById(R.id.tv_water_single_time);
            holder.amountIn = (TextView) convertView.findViewById(R.id.tv_water_single_in);
            holder.amountOut = (TextView) convertView.findViewById(R.id.tv_water_single_out);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.time.setText(info.time);
        // amount1 goes in the incoming column and amount2 in the outgoing one. Concatenation turns
        // a null amount into the sign followed by the text null.
        holder.amountIn.setText("￥" + info.amount1);
        holder.amountOut.setText("￥" + info.amount2);

        return convertView;
    }

    /**
     * Caches the three text views of one row.
     */
    class ViewHolder {
        TextView time;
        TextView amountIn;
        TextView amountOut;
    }

}
