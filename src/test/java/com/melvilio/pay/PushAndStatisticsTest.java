/*
 * Tests of the push connection and of usage reports, run against the push side of StubServer.
 * startMain brings up MainActivity logged in and waits until its push connection is registered and
 * the to-do list shows. The tests then add to-dos on the server, log in a second client, drop the
 * socket or switch notifications off. They check Robolectric's list of posted notifications and
 * the reports the server stored. Private fields of the server and of the app's TcpClient are read
 * by reflection to see or drop the live connection, and closeMain tears the main screen down after
 * each test.
 */
package com.melvilio.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvilio.pay.activity.LoginActivity_;
import com.melvilio.pay.activity.MainActivity;
import com.melvilio.pay.activity.SetActivity;
import com.melvilio.pay.socket.TcpClient;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.pay.support.StatisticsReporter;
import com.melvilio.stubs.PushServer;
import com.melvilio.stubs.StubServer;
import com.melvilio.util.PrefsUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.List;
import java.util.Map;

/** The push connection with its to-do notifications, and usage statistics. */
public class PushAndStatisticsTest extends AppTestBase {

    /**
     * The account every test logs in with; it is also the key of its push connection and the user
     * stored with its reports.
     */
    private static final String MOBILE = "13800000001";

    /**
     * Set only by startMain; it stays null in tests that never start the main screen, which
     * closeMain checks.
     */
    private ActivityController<MainActivity> main;

    @After
    public void closeMain() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    /** Start as after a login: configuration fetched, logged in, the main screen up; it logs in to the push server. */
    private MainActivity startMain() {
        AccountAndSettingsTest.fetchConfig();
        login(MOBILE, "abc12345");
        PrefsUtil.putBoolean(RuntimeEnvironment.getApplication(), "isGuideFloatShow", true);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The server-side connection and the first to-do row must both be present, so to-dos
        // pushed afterwards have a connection to reach.
        waitFor(() -> pushConnection() != null && text().contains("上海恒通钢铁有限公司"));
        return main.get();
    }

    /** The push server's live connection for the user (null if none). */
    private Object pushConnection() {
        // StubServer keeps its PushServer in the private field push, whose connections map holds
        // only logged-in connections by number; a non-null value means the app's push login
        // succeeded.
        Object push = field(server, StubServer.class, "push");
        return ((Map<?, ?>) field(push, PushServer.class, "connections")).get(MOBILE);
    }

    /**
     * Reads a field declared on cls itself, not an inherited one, after making it accessible; a
     * missing field or a refused access becomes a RuntimeException.
     */
    private static Object field(Object owner, Class<?> cls, String name) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private String text() {
        return text(main.get());
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification posted through the manager, read from Robolectric's shadow.
        return shadowOf(manager).getAllNotifications();
    }

    private void addTodo(String company) {
        JSONObject todo = new JSONObject();
        todo.put("company", company);
        todo.put("payType", "支付货款");
        todo.put("totalAmount", 8800);
        server.addTodo(todo);
    }

    /**
     * Counts the server's report entries that have this code and were made by MOBILE; other users
     * and codes are skipped.
     */
    private int reported(int code) {
        int n = 0;
        JSONArray reports = server.data().getJSONArray("reports");
        for (int i = 0; i < reports.size(); i++) {
            if (reports.getJSONObject(i).getIntValue("code") == code && MOBILE.equals(reports.getJSONObject(i).getString("user"))) {
                n++;
            }
        }
        return n;
    }

    /**
     * A to-do added on the server arrives as one notification naming its company, type and amount
     * (8800 shown as ¥8800.00). Handing the notification's intent to the running MainActivity
     * reloads its list and stores one report with code 1.
     */
    @Test
    public void pushedTodoNotifiesAndItsTapRefreshesTheList() {
        startMain();
        assertFalse(text().contains("无锡新钢贸易有限公司"));
        addTodo("无锡新钢贸易有限公司");
        waitFor(() -> notifications().size() == 1);
        Notification notification = notifications().get(0);
        assertEquals("您有新的待办事项", shadowOf(notification).getContentTitle().toString());
        assertEquals("您有一笔新的待办：无锡新钢贸易有限公司 支付货款 ¥8800.00", shadowOf(notification).getContentText().toString());

        // getSavedIntent gives the intent wrapped in the notification's PendingIntent;
        // main.newIntent delivers it to the existing activity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        main.newIntent(tap);
        waitFor(() -> text().contains("无锡新钢贸易有限公司") && reported(1) == 1);
    }

    /**
     * A second client logging in with the same number makes the server kick the app's connection;
     * the app shows the dialog, and its confirm button opens the login screen with the login key
     * cleared.
     */
    @Test
    public void secondLoginElsewhereShowsTheDialogAndLogsOut() {
        MainActivity activity = startMain();
        // A separate TcpClient, not the app's shared instance, is the other device; the finally
        // block disconnects it, so its socket does not outlive the test.
        TcpClient elsewhere = new TcpClient();
        try {
            elsewhere.requestLogin(MOBILE, "abc12345");
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(visibleText(dialog.getWindow().getDecorView()).startsWith("您的账号已在其它地方登录，如非本人操作请尽快修改密码"));
            dialog.findViewById(R.id.positiveButton).performClick();
            assertEquals(LoginActivity_.class, next(activity).getClass());
            assertNull(SessionManager.getLoginKey());
        } finally {
            elsewhere.disconnect();
        }
    }

    /**
     * Closing the app's socket must lead to a new push login, seen as a different connection
     * object under the number, after which a pushed to-do notifies again.
     */
    @Test
    public void droppedConnectionReconnects() throws Exception {
        startMain();
        Object first = pushConnection();
        // the network drops the app's connection
        ((Socket) field(TcpClient.getInstance(), TcpClient.class, "socket")).close();
        waitFor(() -> pushConnection() != null && pushConnection() != first);
        addTodo("无锡新钢贸易有限公司");
        waitFor(() -> notifications().size() == 1);
    }

    /**
     * With the switch off in the settings screen a pushed to-do posts nothing; switched back on,
     * the next to-do posts exactly one notification, for the second company.
     */
    @Test
    public void noNotificationWhileTheSwitchIsOff() throws Exception {
        startMain();
        Activity set = launch(SetActivity.class);
        set.findViewById(R.id.notify_set_img_btn).performClick();
        addTodo("常州华东钢材有限公司");
        Thread.sleep(1000); // the push arrives on the app's reader thread
        advance(100);
        assertEquals(0, notifications().size());
        set.findViewById(R.id.notify_set_img_btn).performClick();
        addTodo("无锡新钢贸易有限公司");
        waitFor(() -> notifications().size() > 0);
        // The extra 500 ms leaves room for a late notification for the first to-do; only one may
        // exist, and it must name the second company.
        advance(500);
        assertEquals(1, notifications().size());
        assertTrue(shadowOf(notifications().get(0)).getContentText().toString().contains("无锡新钢贸易有限公司"));
    }

    /**
     * A report sent with the login key is stored once under MOBILE with code 5, and it is the only
     * report stored.
     */
    @Test
    public void statisticsReachTheServerUnderTheUser() {
        login(MOBILE, "abc12345");
        StatisticsReporter.report(SessionManager.getLoginKey(), 5);
        waitFor(() -> reported(5) == 1);
        assertEquals(1, server.data().getJSONArray("reports").size());
    }
}
