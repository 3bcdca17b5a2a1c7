/*
 * Builds list rows from RelatedAccountInfo records, each showing a username, a mobile number in
 * parentheses and an auth value. Only the inflater is kept from the Context. Rows are recycled
 * through a ViewHolder in each view's tag, and setData swaps the backing list and triggers a
 * redraw.
 */
package com.melvilio.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.model.RelatedAccountInfo;

import java.util.List;

public class RelatedAccountAdapter extends BaseAdapter {

    /**
     * The caller's list by reference; null means no rows.
     */
    private List<RelatedAccountInfo> infoList;
    private LayoutInflater inflater;

    @Override
    public Object getItem(int position) {
        return getInfo(position);
    }

    public RelatedAccountAdapter(Context context, List<RelatedAccountInfo> mRelatedInfoList) {
        this.inflater = LayoutInflater.from(context);
        this.infoList = mRelatedInfoList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return infoList == null ? 0 : infoList.size();
    }

    public RelatedAccountInfo getInfo(int position) {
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
        // The three lookups run only for a newly inflated row; a recycled row reuses the holder
        // stored on its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_related_account, null);
            holder.username = (TextView) convertView.findViewById(R.id.tv_username);
            holder.mobileNumber = (TextView) convertView.findViewById(R.id.tv_mobileNumber);
            holder.auth = (TextView) convertView.findViewById(R.id.tv_auth);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RelatedAccountInfo info = getInfo(position);
        holder.username.setText(info.username);
        // String concatenation turns a null mobileNumber into the text null, so the row would show
        // "(null)".
        holder.mobileNumber.setText("(" + info.mobileNumber + ")");
        holder.auth.setText(info.auth);
        return convertView;
    }

    /**
     * Replaces the list reference and redraws; null empties the view.
     */
    public void setData(List<RelatedAccountInfo> mRelatedInfoList) {
        infoList = mRelatedInfoList;
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView username;
        TextView mobileNumber;
        TextView auth;
    }

}
