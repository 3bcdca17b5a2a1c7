/*
 * Posts the notification that TcpClient's reader asks for with each pushed to-do; the service
 * itself accepts no binding. showTodoNotification checks a per-user preference, builds an intent
 * back to MainActivity, makes sure a channel exists on newer Android versions and posts under one
 * fixed id.
 */
package com.melvilio.pay.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.melvilio.pay.R;
import com.melvilio.pay.activity.MainActivity;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.util.PrefsUtil;

/**
 * 推送服务. Runs from MainActivity's start (MApplication.startImService) while the push connection
 * (TcpClient) is kept, and turns a pushed to-do into a notification.
 */
public class IMService extends Service {

    /**
     * The channel id must stay the same, or a second channel appears in the system settings.
     */
    private static final String CHANNEL_ID = "todo";

    /**
     * A fixed id, so each new to-do replaces the previous notification instead of adding another.
     */
    private static final int TODO_NOTIFICATION_ID = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 新待办事项通知, only while the user's 消息通知 switch in SetActivity is on. Tapping it brings the
     * running MainActivity back, and its onNewIntent refreshes the to-do list.
     */
    public static void showTodoNotification(Context context, String text) {
        // The key ends with the username, so each account keeps its own switch; a value that was
        // never stored counts as on.
        if (!PrefsUtil.getBooleanOrDefault(context,
                "IS_RECEIVE_NOTIFY" + SessionManager.getUsername(), true)) {
            return;
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("actionType", "FREFRESH_TO_DO_LIST");
        // SINGLE_TOP with CLEAR_TOP delivers the intent to an existing MainActivity instead of
        // stacking a new one. NEW_TASK is needed because context may be the application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with UPDATE_CURRENT reuses one PendingIntent and refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android O a channel is required; creating it again with the same id does not add
        // another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "待办事项",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("您有新的待办事项")
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // setAutoCancel above removes the notification once it is tapped.
        manager.notify(TODO_NOTIFICATION_ID, builder.build());
    }
}
