/*
 * Robolectric tests of the to-do list and its detail screens against the server's JSON data. They
 * cover the balances, the detail screen chosen by pay type, paging, paying with a pay password and
 * an SMS code, refusing, the refund result and the checks made before paying. openList logs in and
 * opens the list and keeps it in the fields for openTodo; payWithCode requests a code and fills
 * both fields. The static helpers at the end drive lists by scrolling and synthetic touches, and
 * OrdersTest uses them too. Each test checks the screens and afterwards the server's data.
 */
package com.melvilio.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melvilio.pay.activity.RelatedOrderActivity_;
import com.melvilio.pay.activity.ToDoListActivity;
import com.melvilio.pay.activity.ToDoListDetailActivity;
import com.melvilio.pay.activity.ToDoListDetailActivity2;
import com.melvilio.pay.activity.ToDoListDetailActivity3;
import com.melvilio.pay.activity.ToDoListDetailActivity4;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.pay.widget.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The to-do list, paying or refusing a to-do, the result screen; and the pay checks. */
public class ToDoAndPayTest extends AppTestBase {

    /**
     * Set by openList and kept for the rest of the test; while it is null, openTodo opens the list
     * first. rows is the inner ListView of the pull-to-refresh view.
     */
    private ToDoListActivity list;
    private ListView rows;

    /**
     * The list shows the balances, opens one of four detail screens by pay type, and loads 15 rows
     * per page.
     */
    @Test
    public void listShowsBalancesRefreshesLoadsMoreAndOpensByPayType() {
        openList();
        String shown = text(list);
        assertTrue(shown, shown.contains("186500.00") && shown.contains("73800.00") && shown.contains("347.50"));
        String[] types = {"支付订金", "支付尾款", "支付贷款", "支付退款"};
        // screens[i] is the screen expected for types[i].
        Class<?>[] screens = {ToDoListDetailActivity.class, ToDoListDetailActivity2.class,
                ToDoListDetailActivity3.class, ToDoListDetailActivity4.class};
        for (int i = 0; i < types.length; i++) {
            tap(rows, types[i]);
            // Only the started intent is checked, read with started, not the screen itself.
            assertEquals(screens[i].getName(), started(list).getComponent().getClassName());
        }
        // 11 more to-dos make 5 + 11 = 16, one more than a page: the refresh shows 15, and the
        // 16th comes only with the next page.
        for (int i = 0; i < 11; i++) {
            server.addTodo(JSON.parseObject("{\"company\":\"新到公司\",\"payType\":\"其他\",\"totalAmount\":100}"));
        }
        PullToRefreshListView view = (PullToRefreshListView) list.findViewById(R.id.list_view);
        pull(view, true);
        waitFor(() -> count(rows) == 15);
        tap(rows, "其他");
        assertEquals(ToDoListDetailActivity3.class.getName(), started(list).getComponent().getClassName());
        // a page the server refuses (the session ran out) is asked for again by the next pull
        SessionManager.logout();
        pull(view, false);
        toast("登录已失效，请重新登录");
        login("13800000001", "abc12345");
        pull(view, false);
        // After the new login the refused second page is fetched, giving 15 + 1 = 16 rows; a
        // further pull finds nothing more.
        waitFor(() -> count(rows) == 16);
        pull(view, false);
        toast("没有更多数据了");
        assertEquals(16, count(rows));
    }

    /**
     * Paying the deposit with the right code ends on the success screen; the server then has 4 of
     * its 5 to-dos, the payment first in payments with its order number, and available funds of
     * 150000.
     */
    @Test
    public void payDepositWithSmsCode() {
        Activity detail = openTodo("支付订金");
        String shown = text(detail);
        assertTrue(shown, shown.contains("PO20261214001") && shown.contains("¥36000.00") && shown.contains("¥186500.00"));
        payWithCode(detail, "123456");
        Activity done = next(detail);
        assertTrue(detail.isFinishing());
        assertTrue(text(done).contains("支付成功"));
        assertEquals(4, server.data().getJSONArray("todos").size());
        JSONObject paid = server.data().getJSONArray("payments").getJSONObject(0);
        assertEquals("PO20261214001", paid.getString("ordersID"));
        // compareTo is used rather than equals, because BigDecimal equals also compares scale, so
        // 150000.00 would not equal 150000.
        assertEquals(0, server.data().getJSONObject("company").getBigDecimal("available").compareTo(new java.math.BigDecimal("150000")));
    }

    @Test
    public void refuseBalancePaymentAfterLookingAtItsRelatedOrders() {
        Activity detail = openTodo("支付尾款");
        assertTrue(text(detail).contains("支付尾款"));
        detail.findViewById(R.id.rv_related_order).performClick();
        // The related-orders row starts RelatedOrderActivity_ with the to-do's RID, T2026121302,
        // as the RID extra.
        Intent related = started(detail);
        assertEquals(RelatedOrderActivity_.class.getName(), related.getComponent().getClassName());
        assertEquals("T2026121302", related.getStringExtra("RID"));
        detail.findViewById(R.id.btn_ju_jue_zhi_fu).performClick();
        // The latest dialog is first the refusal confirmation; after its positive button it
        // becomes the prompt, recognised by its tv_message view.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("付款申请已拒绝", ((TextView) prompt.findViewById(R.id.tv_message)).getText().toString());
        waitFor(detail::isFinishing);
        // The prompt has closed by the time the detail screen finishes, and the list reloads to 4
        // to-dos.
        assertFalse(prompt.isShowing());
        waitFor(() -> count(rows) == 4);
        assertFalse(server.data().getJSONArray("todos").toJSONString().contains("T2026121302"));
    }

    /**
     * Paying the refund to-do ends on the refund result screen; its complete button closes it, the
     * list reloads to 4, and the refund is stored first in funds.
     */
    @Test
    public void refundResultScreenCompletesAndRefreshesTheList() {
        Activity detail = openTodo("支付退款");
        assertTrue(text(detail).contains("退款"));
        payWithCode(detail, "123456");
        Activity done = next(detail);
        String shown = text(done);
        assertTrue(shown, shown.contains("退款成功"));
        done.findViewById(R.id.btn_complete).performClick();
        assertTrue(done.isFinishing());
        waitFor(() -> count(rows) == 4);
        assertEquals("向买家退款", server.data().getJSONArray("funds").getJSONObject(0).getString("payType"));
    }

    /**
     * The agree button checks in this order: a pay password, a code, a requested code, the
     * password's value, the code's value. None of these failures pays, so 5 to-dos remain and the
     * screen stays open. A to-do above the available funds disables the button and shows the funds
     * hint.
     */
    @Test
    public void payNeedsPasswordAndSmsCodeAndEnoughMoney() {
        Activity detail = openTodo("46100.00");
        View agree = detail.findViewById(R.id.btn_tong_yi_zhi_fu);
        agree.performClick();
        toast("请输入支付密码");
        type(detail, R.id.pay_pwd_id, "123456");
        agree.performClick();
        toast("请输入验证码");
        type(detail, R.id.pay_code_id, "000000");
        agree.performClick();
        toast("请先获取验证码");
        payWithCode(detail, "654321");
        toast("支付密码错误");
        type(detail, R.id.pay_pwd_id, "123456");
        // The server's current code with x in front cannot match, while the password is right
        // again.
        type(detail, R.id.pay_code_id, "x" + server.smsCode("13800000001"));
        agree.performClick();
        toast("验证码错误");
        assertEquals(5, server.data().getJSONArray("todos").size());
        assertFalse(detail.isFinishing());

        // The list is already open, so openTodo reuses it to open the 250000.00 row.
        Activity tooMuch = openTodo("250000.00");
        assertFalse(tooMuch.findViewById(R.id.btn_tong_yi_zhi_fu).isEnabled());
        assertTrue(tooMuch.findViewById(R.id.zi_jin_ti_shi_ll).isShown());
    }

    // ---- the user's part ----

    private void openList() {
        login("13800000001", "abc12345");
        list = launch(ToDoListActivity.class);
        rows = ((PullToRefreshListView) list.findViewById(R.id.list_view)).getRefreshableView();
        // The test data starts with 5 to-dos, and every test waits for all of them before going
        // on.
        waitFor(() -> count(rows) == 5);
    }

    /**
     * A row is found by any text it shows, such as a pay type or an amount.
     */
    private Activity openTodo(String rowText) {
        if (list == null) {
            openList();
        }
        tap(rows, rowText);
        return next(list);
    }

    /** Asks for the SMS code, then pays with the pay password and the code the server sent. */
    private void payWithCode(Activity detail, String payPwd) {
        detail.findViewById(R.id.btn_huo_qu_yan_zheng_ma).performClick();
        toast("验证码已发送");
        // Right after the request the code button is disabled.
        assertFalse(detail.findViewById(R.id.btn_huo_qu_yan_zheng_ma).isEnabled());
        type(detail, R.id.pay_pwd_id, payPwd);
        // The code is read from the server for this number, so it is the one just sent.
        type(detail, R.id.pay_code_id, server.smsCode("13800000001"));
        detail.findViewById(R.id.btn_tong_yi_zhi_fu).performClick();
    }

    /**
     * For screens whose pull-to-refresh list has the id listView, as in OrdersTest; the to-do list
     * uses list_view.
     */
    static ListView list(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.listView)).getRefreshableView();
    }

    /** Waits for the toast, then forgets it, so the same text can be awaited again. */
    static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    static Intent started(Activity from) {
        // The one-element array lets the lambda store the intent; getNextStartedActivity removes
        // each intent it returns, so the next call waits for a later start.
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        return intent[0];
    }

    static int count(ListView list) {
        // getCount includes header and footer views; subtracting them leaves the data rows, for
        // example getCount 7 with one header and one footer gives 5.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Taps the row that shows the text, scrolling down to it. */
    static void tap(ListView list, String text) {
        scroll(list, -1);
        // At most 20 tries: each searches the rows now laid out, then scrolls half a list height
        // and calls advance(100) before the next search.
        for (int tries = 0; tries < 20; tries++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (visibleText(row).contains(text)) {
                    // performClick is false when the row has no click listener of its own; the
                    // click then goes through the list at the row's adapter position, the first
                    // visible position plus i.
                    if (!row.performClick()) {
                        list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
                    }
                    return;
                }
            }
            list.scrollListBy(list.getHeight() / 2);
            advance(100);
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Scrolls the list by hand to its top (-1) or its end (1). */
    static void scroll(ListView list, int direction) {
        // 20 full-height steps in one direction, so a list longer than 20 heights does not reach
        // its end.
        for (int i = 0; i < 20; i++) {
            list.scrollListBy(direction * list.getHeight());
        }
        advance(100);
    }

    /** Scrolls to the list's top and pulls it down, or to its end and pulls it up, by touch. */
    static void pull(PullToRefreshListView view, boolean down) {
        scroll(view.getRefreshableView(), down ? -1 : 1);
        // The touch runs from 20 px inside one edge to 20 px inside the other: pulling down moves
        // from the top towards the bottom, pulling up the other way. Example for pulling up with a
        // height of 1000: 980, 500, 20, 20.
        float from = down ? 20 : view.getHeight() - 20;
        float to = down ? view.getHeight() - 20 : 20;
        long t = SystemClock.uptimeMillis();
        // The events are a down, a move halfway, a move to the end and an up at the same place, 50
        // ms apart at x = 50.
        float[] ys = {from, (from + to) / 2, to, to};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0));
        }
    }
}
