/*
 * Builds the rows of a list view from AvailableMoneyInfo.DetailInfo entries, showing each entry's
 * pay type, time, amount, a sign and an icon. The backing list is kept by reference and swapped
 * through setData, which calls notifyDataSetChanged so the list view asks again for getCount and
 * getView. getView reuses recycled rows through a ViewHolder stored as the row's tag and fills it
 * from getInfo. getSign and getIcon both work from the same payType string, so one value picks
 * both the sign text and the drawable.
 */
package com.melvilio.pay.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.model.AvailableMoneyInfo;

import java.util.List;

public class AvailableMoneyAdapter extends BaseAdapter {

    /**
     * The caller's list itself, not a copy; it may be null, and then getCount reports zero rows.
     */
    private List<AvailableMoneyInfo.DetailInfo> infoList;
    private LayoutInflater inflater;
    /**
     * Kept so getView and getIcon can load drawables from its resources.
     */
    private Context context;


    @Override
    public Object getItem(int position) {
        return getInfo(position);
    }

    public AvailableMoneyAdapter(Context context, List<AvailableMoneyInfo.DetailInfo> mInfoList) {
        this.inflater = LayoutInflater.from(context);
        this.infoList = mInfoList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return infoList == null ? 0 : infoList.size();
    }

    public AvailableMoneyInfo.DetailInfo getInfo(int position) {
        // Returns null only when the whole list is null; for a non-null list, a position outside
        // its size still throws from List.get.
        return infoList == null ? null : infoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id of 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and its five
        // child views are looked up once and kept in a ViewHolder on the tag; recycled rows read
        // the holder back and skip the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_available_money, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_payType);
            holder.payType = (TextView) convertView.findViewById(R.id.tv_payType);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.amountSign = (TextView) convertView.findViewById(R.id.tv_amount_sign);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AvailableMoneyInfo.DetailInfo info = getInfo(position);
        holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_launcher));
        holder.payType.setText(info.payType);
        holder.time.setText(info.time);
        holder.amount.setText(info.amount);
        // Sign and icon are both keyed on payType, so a payType missing from both switches shows
        // an empty sign and the ic_paytype_refund icon.
        holder.amountSign.setText(getSign(info.payType));
        holder.icon.setImageDrawable(getIcon(info.payType));
        return convertView;
    }

    /**
     * 根据支付方式获得来去账标志
     * @param payType    支付方式
     * @return           来去账标志
     */
    private String getSign(String payType) {
        // Starts empty, so a payType that matches no case gives no sign; the first case group
        // gives "-" and the second "+". A null payType throws NullPointerException from the string
        // switch.
        String sign = "";
        switch(payType) {
            case "\u8f6c\u51fa":                          //转出
            case "\u652f\u4ed8\u8d27\u6b3e":              //支付货款
            case "\u5411\u4e70\u5bb6\u9000\u6b3e":        //向买家退款
            case "\u9000\u7ed3\u7b97\u4f59\u989d":        //退结算余额
                sign = "-";
                break;
            case "\u8f6c\u5165":                          //转入
            case "\u6536\u76ca":                          //收益
            case "\u6536\u5230\u8d27\u6b3e":              //收到货款
            case "\u6536\u5356\u5bb6\u9000\u6b3e":        //收卖家退款
            case "\u6536\u7ed3\u7b97\u4f59\u989d":        //收结算余额
                sign = "+";
                break;
        }

        return sign;
    }

    /**
     * 根据支付类型获取图标
     * @param payType  支付方式
     * @return         图标drawable
     */
    private Drawable getIcon(String payType) {

        // Every branch assigns resId, so the starting 0 is never passed to getDrawable; the
        // default branch uses the same drawable as the last named group, so any payType not listed
        // shows ic_paytype_refund.
        int resId = 0;
        switch (payType) {
            case "\u8f6c\u5165":
                resId = R.drawable.ic_paytype_roll_in;
                break;
            case "\u8f6c\u51fa":
                resId = R.drawable.ic_paytype_roll_out;
                break;
            case "\u6536\u76ca":
                resId = R.drawable.ic_paytype_profit;
                break;
            case "\u652f\u4ed8\u8d27\u6b3e":
                resId = R.drawable.ic_paytype_pay;
                break;
            case "\u6536\u5230\u8d27\u6b3e":
            case "\u6536\u5356\u5bb6\u9000\u6b3e":
            case "\u6536\u7ed3\u7b97\u4f59\u989d":
                resId = R.drawable.ic_paytype_gather;
                break;
            case "\u5411\u4e70\u5bb6\u9000\u6b3e":
            case "\u9000\u7ed3\u7b97\u4f59\u989d":
                resId = R.drawable.ic_paytype_refund;
                break;
            default:
                resId = R.drawable.ic_paytype_refund;
                break;
        }
        return context.getResources().getDrawable(resId);
    }


    /**
     * Replaces the list reference and asks observers to redraw; passing null leaves the list view
     * with zero rows.
     */
    public void setData(List<AvailableMoneyInfo.DetailInfo> mInfoList) {
        infoList = mInfoList;
        notifyDataSetChanged();
    }

    /**
     * Caches the five child views of one row so a recycled row needs no findViewById calls.
     */
    class ViewHolder {
        ImageView icon;
        TextView payType;
        TextView time;
        TextView amount;
        TextView amountSign;
    }

}
