/*
 * Shows a result screen after a payment-related action, adjusting the header, image and messages
 * by the int extra form; each way out sends a refresh broadcast.
 */
package com.melvilio.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvilio.pay.R;
import com.melvilio.pay.event.FragmentIndexEvent;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.pay.support.StatisticsReporter;

import de.greenrobot.event.EventBus;

/**
 * 支付成功页面
 */
public class PaySuccessActivity extends BaseLockActivity implements View.OnClickListener {

    private TextView titleView;
    private LinearLayout returnLayout;
    private Button completeButton;
    private ImageView statusImage;
    private TextView messageView;
    private TextView messageLine2View;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);

        StatisticsReporter.report(SessionManager.getLoginKey(), 9);

        titleView = (TextView)findViewById(R.id.include_header_content_tv);
        returnLayout = (LinearLayout)findViewById(R.id.include_return_id);
        completeButton = (Button)findViewById(R.id.btn_complete);

        statusImage = (ImageView)findViewById(R.id.pay_success_img);
        messageView = (TextView)findViewById(R.id.pay_success_show_text_tv);
        messageLine2View = (TextView)findViewById(R.id.tv_message_line2);

        titleView.setText("支付成功");

        // A missing extra reads as 0 and falls to the default case, which keeps the title set
        // above and the layout's own views.
        int form = getIntent().getIntExtra("form", 0);

        // 7, 9 and 17 show a refused payment, 18 a refund, 19 a refused refund and 22 an accepted
        // transfer-out; only these values change the views.
        switch(form) {
            case 7:
            case 9:
            case 17:
                //拒绝付款成功
                titleView.setText("拒付成功");
                returnLayout.setVisibility(View.VISIBLE);
                // Refused results hide the complete button and leave only the return control as a
                // way out; INVISIBLE keeps its space in the layout.
                completeButton.setVisibility(View.INVISIBLE);

                statusImage.setBackgroundResource(R.drawable.ic_wrong);
                messageView.setText("付款申请已拒绝");
                // Opaque ARGB colour; setTextSize(float) takes the size in scaled pixels.
                messageView.setTextColor(0xFFFF6F3D);
                messageView.setTextSize(18);
                break;
            case 18:
                //显示退款成功
                titleView.setText("退款");
                completeButton.setVisibility(View.VISIBLE);
                messageView.setText("退款成功");

                break;
            case 19:
                //拒绝退款成功
                titleView.setText("退款");
                returnLayout.setVisibility(View.VISIBLE);
                completeButton.setVisibility(View.INVISIBLE);

                statusImage.setBackgroundResource(R.drawable.ic_wrong);
                messageView.setText("退款申请已拒绝");
                messageView.setTextColor(0xFFFF6F3D);
                messageView.setTextSize(18);
                break;
            case 22:
                returnLayout.setVisibility(View.INVISIBLE);
                titleView.setText("转出");
                messageView.setText("转出已受理");
                messageLine2View.setText("资金将在一个工作日内到账");
                messageLine2View.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        returnLayout.setOnClickListener(this);
        completeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_complete:
                // Reports code 10, then posts FragmentIndexEvent(0). MainActivity moves to its
                // money page, and MoneyInfoActivity, if registered, selects and refreshes its
                // first tab.
                StatisticsReporter.report(SessionManager.getLoginKey(), 10);

                sendRefreshBroadcast();

                EventBus.getDefault().post(new FragmentIndexEvent(0));
                finish();
                break;
            case R.id.include_return_id:
                // Both ways out send the same refresh broadcast before finishing.
                sendRefreshBroadcast();
                finish();
                break;
        }
    }

    /**
     * Sends the action with no extras to whatever receivers are registered for it.
     */
    private void sendRefreshBroadcast() {
        Intent intent = new Intent();
        intent.setAction("action.refresh.mainActivity");
        sendBroadcast(intent);
    }

}
