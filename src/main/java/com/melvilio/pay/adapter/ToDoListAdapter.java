/*
 * Shows pending to-do items (DaiBanInfo) and turns a tap into a payment lookup that opens a detail
 * screen. updateData replaces the list and appendData adds to it; both broadcast a count to
 * whatever screen listens for it, then redraw. Items whose payType is "no-data" render as a
 * placeholder view, and other rows are recycled through a tagged ViewHolder. A tap shows a loading
 * dialog and posts the login key and the row's RID to the server. On success it opens one of four
 * detail activities, chosen by payType, and passes the parsed PaymentInfo and the row position.
 */
package com.melvilio.pay.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.activity.ToDoListDetailActivity;
import com.melvilio.pay.activity.ToDoListDetailActivity2;
import com.melvilio.pay.activity.ToDoListDetailActivity3;
import com.melvilio.pay.activity.ToDoListDetailActivity4;
import com.melvilio.pay.model.DaiBanInfo;
import com.melvilio.pay.model.PaymentInfo;
import com.melvilio.pay.model.ResponseInfo;
import com.melvilio.pay.network.ApiClient;
import com.melvilio.pay.network.ErrorToastHandler;
import com.melvilio.pay.support.LoadingDialog;
import com.melvilio.pay.support.ResponseParser;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.pay.support.StatisticsReporter;
import com.melvilio.pay.support.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class ToDoListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Null until updateData is first called; getCount treats null as zero rows.
     */
    private List<DaiBanInfo> dataList;

    public ToDoListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * 更新数据
     * @param list      数据
     * @param currentTodoCount    代办消息总数
     */
    public void updateData(List<DaiBanInfo> list, int currentTodoCount) {
        // Keeps the caller's list itself, so a later appendData adds items into that same list
        // object.
        this.dataList = list;
        // The count is broadcast before the redraw; it is the value passed in, not the size of the
        // list.
        sendTodoCount(currentTodoCount);
        notifyDataSetChanged();
    }

    /**
     * 添加数据
     * @param list    数据
     * @param total   数据总数
     */
    public void appendData(List<DaiBanInfo> list, int total) {
        // Needs updateData to have set dataList first. The new items go to the end of the list
        // object that was passed to updateData.
        dataList.addAll(list);
        sendTodoCount(total);
        notifyDataSetChanged();
    }

    /**
     * 更新代办消息数
     * @param currentTodoCount 代办消息数
     */
    private void sendTodoCount(int currentTodoCount) {

        // The action string and the extra key are all that link this broadcast to its receiver, so
        // both must match what the receiver filters on and reads.
        Intent intent = new Intent();
        intent.setAction("mainactivity.showtodocount.broadcast");
        intent.putExtra("Broadcast_to_do_count", currentTodoCount);
        context.sendBroadcast(intent);
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this does not check for a null list.
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        DaiBanInfo info = dataList.get(position);

        // A placeholder item gets a freshly inflated empty-state view on every bind, with no tag
        // set on it. A null payType would throw from equals.
        if (info.payType.equals("no-data")) {
            convertView = inflater.inflate(R.layout.view_no_data_todo_list, null);
            return convertView;
        }

        final ViewHolder holder;
        // A recycled view may be the untagged placeholder, so only a view that carries a holder is
        // reused; any other view is replaced by a newly inflated normal row.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_todo_list, null);
            holder.companyName = (TextView) convertView.findViewById(R.id.shou_kuan_fang_text);
            holder.username = (TextView) convertView.findViewById(R.id.shen_qing_ren_text);
            holder.payType = (TextView) convertView.findViewById(R.id.zhi_fu_fang_shi_text);
            holder.time = (TextView) convertView.findViewById(R.id.ri_qi_tv);
            holder.payAmount = (TextView) convertView.findViewById(R.id.jin_e_tv);
            convertView.setTag(holder);
        }

        holder.companyName.setText(info.company);
        holder.username.setText(info.username);
        holder.payType.setText(info.payType);
        holder.time.setText(info.time);
        holder.payAmount.setText(info.payAmount);

        // Copied into final locals so the listener keeps this row's values. A new listener is set
        // on every bind, so a recycled row always acts on the item it currently shows.
        final String rid = info.RID;
        final String payType = info.payType;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only taps on the first row are reported, with the current login key and event
                // code 4.
                if (position == 0) {
                    StatisticsReporter.report(SessionManager.getLoginKey(), 4);
                }
                requestPayment(rid, payType, position);
            }
        });

        return convertView;
    }

    /**
     * 处理代办详情
     * @param RID        请求id
     * @param payType    支付类型
     * @param position   列表Item位置
     */
    private void requestPayment(String RID, final String payType, final int position) {

        // The dialog shown here is dismissed in onSuccess after either branch and in onFailure, so
        // it does not stay on screen after the request ends.
        LoadingDialog.showLoading(context);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("loginKey", SessionManager.getLoginKey());
        paramsMap.put("RID", RID);
        ApiClient.postRequest("https://app.tradeplatform.example/Order/Payment", ApiClient.toJson(paramsMap), new ErrorToastHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                ResponseInfo<PaymentInfo> responseInfo = ResponseParser.parsePaymentResponse(responseString);
                // A statusCode of 0 opens the detail screen; any other value shows the server's
                // message as a toast and opens nothing.
                if (responseInfo.statusCode == 0) {

                    Intent intent = new Intent();
                    // The switch uses the payType captured from the row, not a value from the
                    // response; a payType that matches no case falls to the default, which opens
                    // the same activity as the third named case.
                    switch (payType) {
                        case "\u652f\u4ed8\u8ba2\u91d1":          //支付订金
                            intent.setClass(context, ToDoListDetailActivity.class);
                            break;
                        case "\u652f\u4ed8\u5c3e\u6b3e":          //支付尾款
                            intent.setClass(context, ToDoListDetailActivity2.class);
                            break;
                        case "\u652f\u4ed8\u8d37\u6b3e":          //支付贷款
                            intent.setClass(context, ToDoListDetailActivity3.class);
                            break;
                        case "\u652f\u4ed8\u9000\u6b3e":          //支付退款
                            intent.setClass(context, ToDoListDetailActivity4.class);
                            break;
                        default:
                            intent.setClass(context, ToDoListDetailActivity3.class);
                            break;
                    }

                    // The detail screen gets the parsed PaymentInfo as a Serializable under
                    // "paymentInfo" and the tapped row's index under "position".
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("paymentInfo", responseInfo.data);
                    intent.putExtras(bundle);
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                } else {
                    ToastUtil.showText(context, responseInfo.message);
                }
                LoadingDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LoadingDialog.dismiss();
            }
        });
    }

    class ViewHolder {
        TextView companyName;
        TextView username;
        TextView payType;
        TextView time;
        TextView payAmount;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
