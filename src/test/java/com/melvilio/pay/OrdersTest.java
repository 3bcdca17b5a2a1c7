package com.melvilio.pay;

import static com.melvilio.pay.ToDoAndPayTest.count;
import static com.melvilio.pay.ToDoAndPayTest.list;
import static com.melvilio.pay.ToDoAndPayTest.pull;
import static com.melvilio.pay.ToDoAndPayTest.tap;
import static com.melvilio.pay.ToDoAndPayTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvilio.pay.activity.PaymentCompanyOrderListActivity_;
import com.melvilio.pay.activity.PaymentDetailsActivity_;
import com.melvilio.pay.activity.PaymentListActivity_;
import com.melvilio.pay.activity.ReceiptCompanyOrderListActivity_;
import com.melvilio.pay.activity.ReceiptDetailsActivity_;
import com.melvilio.pay.activity.ReceiptListActivity_;
import com.melvilio.pay.support.MonthUtils;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.pay.widget.pulltorefresh.library.PullToRefreshListView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Payments and receipts by month and company, their details, related orders, receipt slips. */
public class OrdersTest extends AppTestBase {

    /** The stub data is dated December 2026: move it to this month, so the screens open on it. */
    @Before
    public void loginThisMonth() {
        // Each row keeps its distance in months from 2026-12: the inner loop steps m back from
        // 2026-12 and month back from now in lockstep until m is the row's month. Example with now
        // 2025-03: a time of 2026-11-16 takes one step and becomes 2025-02-16, and a 2026-12 time
        // moves to 2025-03. The walk ends only when time begins with a yyyy-MM month no later than
        // 2026-12.
        String now = MonthUtils.currentMonth();
        for (String name : new String[] {"payments", "receipts"}) {
            for (Object row : server.data().getJSONArray(name)) {
                // substring(7) later keeps everything after the seven-character yyyy-MM prefix, so
                // day and clock stay as they were.
                String time = ((JSONObject) row).getString("time");
                String month = now;
                for (String m = "2026-12"; !time.startsWith(m); m = MonthUtils.previousMonth(m)) {
                    month = MonthUtils.previousMonth(month);
                }
                ((JSONObject) row).put("time", month + time.substring(7));
            }
        }
        // Every test starts logged in as this account; tests that log out log back in with the
        // same number and password.
        login("13800000001", "abc12345");
    }

    /**
     * The payment month list shows this month's label in Chinese with its totals and companies; a
     * company row opens that company's orders, and an order opens its payment details with the
     * amounts and the receipt entry.
     */
    @Test
    public void paymentsByMonthThenCompanyThenDetails() {
        Activity months = launch(PaymentListActivity_.class);
        // waitText's returned screen text is also the assertion message, so a failure prints what
        // the screen showed.
        String shown = waitText(months, "上海恒通钢铁有限公司");
        assertTrue(shown, shown.contains(MonthUtils.toChineseMonth(MonthUtils.currentMonth()))
                && shown.contains("114000.00") && shown.contains("99350.00") && shown.contains("宁波宏达金属材料有限公司"));
        tap(list(months), "上海恒通钢铁有限公司");
        Activity orders = next(months);
        // One order is awaited; the rest are checked against that same text, and PO20261203012
        // must not appear among this company's orders.
        shown = waitText(orders, "PO20261201013");
        assertTrue(shown, shown.contains("PO20261208011") && !shown.contains("PO20261203012"));
        tap(list(orders), "PO20261201013");
        Activity details = next(orders);
        shown = waitText(details, "¥50150.00");
        assertTrue(shown, shown.contains("付款详情") && shown.contains("¥35150.00") && shown.contains("50150.00 | 查看回执单"));
    }

    /**
     * The same path for receipts, entered through a second company: its orders include
     * SO20261209021 but not SO20261116023, and the details show the received amount against an
     * outgoing total of 0.00.
     */
    @Test
    public void receiptsByMonthThenCompanyThenDetails() {
        Activity months = launch(ReceiptListActivity_.class);
        // Waiting for the first company only makes sure the month list has loaded before another
        // row is tapped.
        waitText(months, "宁波宏达金属材料有限公司");
        tap(list(months), "苏州瑞丰物资贸易有限公司");
        Activity orders = next(months);
        String shown = waitText(orders, "SO20261209021");
        assertFalse(shown, shown.contains("SO20261116023"));
        tap(list(orders), "SO20261209021");
        Activity details = next(orders);
        shown = waitText(details, "收到货款");
        assertTrue(shown, shown.contains("收款详情") && shown.contains("¥52000.00") && shown.contains("52000.00 | 支出合计 | 0.00"));
    }

    @Test
    public void relatedOrdersOfAPayment() {
        // The details screen's related-order row opens the related orders list, which must show
        // order SO20261208011 with its goods.
        Activity details = details("P2026120801");
        details.findViewById(R.id.rv_related_order).performClick();
        Activity related = next(details);
        String shown = waitText(related, "SO20261208011");
        assertTrue(shown, shown.contains("关联订单") && shown.contains("热轧卷板") && shown.contains("宝钢"));
    }

    /**
     * Host gap: putting a saved file into the gallery decodes it with ImageDecoder, which
     * Robolectric's default graphics lack; the gallery is the device's part, and its insert fails.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowGallery {
        /**
         * Returns null, the value insertImage gives when the gallery insert fails; the test below
         * still gets the saved-path toast, so the app's save does not depend on the gallery
         * insert.
         */
        @Implementation
        protected static String insertImage(ContentResolver resolver, String path, String name, String description) {
            return null;
        }
    }

    /**
     * A payment with no slips says so and disables the slip button; one with two slips pages them,
     * saves the current slip to a file with its path in a toast, and reports failure when the
     * folder cannot be made.
     */
    @Test
    @Config(shadows = ShadowGallery.class)
    public void receiptSlipsPagedAndSavedAsAnImage() throws Exception {
        Activity none = details("P2026120302");
        waitText(none, "无回执单");
        assertFalse(none.findViewById(R.id.btn_single_receipt).isEnabled());

        Activity details = details("P2026120103");
        waitText(details, "PO20261201013");
        details.findViewById(R.id.btn_single_receipt).performClick();
        Activity slips = next(details);
        // The title counts pages as position/total: 1/2 on opening, 2/2 once the pager has moved.
        String shown = waitText(slips, "回执单1/2");
        assertTrue(shown, shown.contains("HZ202612010003") && shown.contains("叁万伍仟壹佰伍拾元整"));
        ((ViewPager) slips.findViewById(R.id.pager)).setCurrentItem(1);
        // setCurrentItem(1) selects the second page, as pager positions start at 0.
        shown = waitText(slips, "回执单2/2");
        assertTrue(shown, shown.contains("HZ202611200002"));
        // The toast is read straight after the click with no wait, so the save and its toast both
        // happen within the click.
        slips.findViewById(R.id.include_header_set_ll).performClick();
        String saved = ShadowToast.getTextOfLatestToast();
        assertTrue(saved, saved.startsWith("回执单保存路径："));
        // The path is whatever follows the prefix; a non-empty file proves the image was written.
        File image = new File(saved.substring("回执单保存路径：".length()));
        assertTrue(image.length() > 0);

        // where the folder can't be made, the user is told that saving failed
        File folder = image.getParentFile();
        // The folder is emptied and deleted so a plain file can take its name; the next save then
        // cannot make its folder there.
        for (File file : folder.listFiles()) {
            file.delete();
        }
        // Both steps must succeed, or the test stops here instead of passing without reaching the
        // failing save.
        assertTrue(folder.delete() && folder.createNewFile());
        slips.findViewById(R.id.include_header_set_ll).performClick();
        assertEquals("回执单保存失败,请重试.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * On an xxhdpi screen both linked orders of receipt R2026111603 are laid out, and the second
     * one ends within the list's height, so neither is cut off.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void receiptDetailsShowEveryLinkedOrderOnADenseScreen() {
        Activity details = launch(ReceiptDetailsActivity_.class,
                ReceiptDetailsActivity_.builder(RuntimeEnvironment.getApplication()).receiptId("R2026111603").get());
        waitText(details, "41000.00 | 支出合计 | 1000.00");
        advance(100);
        ListView linked = (ListView) details.findViewById(R.id.listView);
        // getChildCount counts only rows that are laid out, so 2 means both orders are on screen;
        // the bottom check shows the second is shown whole.
        assertEquals(2, linked.getChildCount());
        assertTrue(linked.getChildAt(1).getBottom() <= linked.getHeight());
    }

    /**
     * In each month list and company list: a load the server refuses (the session ran out) is asked for
     * again by the next pull, the first load too; a month change drops the old month's rows at once.
     */
    @Test
    public void aRefusedPageIsAskedForAgainAndAMonthChangeDropsTheOldRows() {
        // 20 more companies this month, and one with 20 orders: two pages in every list
        for (String name : new String[] {"payments", "receipts"}) {
            // For each i from 0 to 19 two copies of the first row are added: one for the new
            // company 新客户i and one for 大客户. Example: i = 3 gives RIDs 新客户33 and 大客户3. The copies
            // keep the first row's time, so they all fall in its month.
            JSONArray rows = server.data().getJSONArray(name);
            JSONObject first = rows.getJSONObject(0);
            for (int i = 0; i < 20; i++) {
                for (String company : new String[] {"新客户" + i, "大客户"}) {
                    // JSONObject.clone copies the map, so the put calls below change only the
                    // copy, not the first row.
                    JSONObject row = (JSONObject) first.clone();
                    row.put("company", company);
                    row.put("RID", company + i);
                    rows.add(row);
                }
            }
        }
        Context app = RuntimeEnvironment.getApplication();
        String month = MonthUtils.currentMonth();
        // Both month lists and both company order lists for 大客户 this month; the receipt one is
        // built with a different builder whose methods are named setCompany and setCurrentMonth.
        Intent[] screens = {new Intent(app, PaymentListActivity_.class), new Intent(app, ReceiptListActivity_.class),
                PaymentCompanyOrderListActivity_.builder(app).company("大客户").currentMonth(month).get(),
                ReceiptCompanyOrderListActivity_.intentBuilder(app).setCompany("大客户").setCurrentMonth(month).get()};
        for (Intent intent : screens) {
            // Logging out before the launch makes the first load refused, and the toast confirms
            // the refusal.
            SessionManager.logout();
            Activity screen = launch(intent);
            toast("登录已失效，请重新登录");
            login("13800000001", "abc12345");
            PullToRefreshListView view = (PullToRefreshListView) screen.findViewById(R.id.listView);
            pull(view, false);
            // The first load failed and the list is empty, so the pull at its end asks for page
            // one: 15 rows, the page size.
            waitFor(() -> count(view.getRefreshableView()) == 15);
            SessionManager.logout();
            pull(view, false);
            toast("登录已失效，请重新登录");
            login("13800000001", "abc12345");
            // After the refused second page and a new login, the next pull fetches that page; for
            // 大客户's 20 orders that is 15 + 5.
            pull(view, false);
            waitFor(() -> count(view.getRefreshableView()) > 15);
            // The count is checked straight after the click with no wait, so the old month's rows
            // must be gone before the earlier month's load answers.
            screen.findViewById(R.id.btn_last_month).performClick();
            assertEquals(0, count(view.getRefreshableView()));
        }
    }

    /**
     * In the receipt month list, next month is hidden on the current month; three months back
     * shows 暂无数据 with that month's label and the next button, and one step forward shows data
     * again.
     */
    @Test
    public void aMonthWithNoDataShowsNoneAndNextMonthStopsAtThisMonth() {
        Activity months = launch(ReceiptListActivity_.class);
        waitText(months, "宁波宏达金属材料有限公司");
        View next = months.findViewById(R.id.btn_next_month);
        assertFalse(next.isShown());
        String month = MonthUtils.currentMonth();
        View last = months.findViewById(R.id.btn_last_month);
        for (int i = 0; i < 3; i++) {
            // Each click waits for the button to be enabled; month follows the clicks and ends
            // three months back, for the label check.
            waitFor(last::isEnabled);
            last.performClick();
            month = MonthUtils.previousMonth(month);
        }
        String shown = waitText(months, "暂无数据");
        assertTrue(shown, shown.contains(MonthUtils.toChineseMonth(month)) && next.isShown());
        next.performClick();
        // Two months back holds re-dated rows of 上海恒通钢铁有限公司, so 暂无数据 must have gone.
        shown = waitText(months, "上海恒通钢铁有限公司");
        assertFalse(shown, shown.contains("暂无数据"));
    }

    /**
     * This company's order list for the month holds two orders; pulls past the end answer 没有更多数据了
     * and keep 2, and a pull down reloads from the server.
     */
    @Test
    public void pullingPastTheLastPageSaysNoMore() {
        Intent intent = PaymentCompanyOrderListActivity_.builder(RuntimeEnvironment.getApplication())
                .company("上海恒通钢铁有限公司").currentMonth(MonthUtils.currentMonth()).get();
        Activity orders = launch(PaymentCompanyOrderListActivity_.class, intent);
        waitText(orders, "PO20261208011");
        PullToRefreshListView view = (PullToRefreshListView) orders.findViewById(R.id.listView);
        // Two rounds show that the end is reported on every pull past it, not only the first.
        for (int i = 0; i < 2; i++) {
            pull(view, false);
            toast("没有更多数据了");
            assertEquals(2, count(view.getRefreshableView()));
        }
        // The first payment row is one of this company's two orders this month, as the reload down
        // to 1 row shows.
        server.data().getJSONArray("payments").remove(0);
        pull(view, true);
        waitFor(() -> count(view.getRefreshableView()) == 1);
    }

    /**
     * Opens the payment details screen for a payment RID, passing it through the generated
     * builder's intent.
     */
    private Activity details(String rid) {
        return launch(PaymentDetailsActivity_.class,
                PaymentDetailsActivity_.builder(RuntimeEnvironment.getApplication()).rid(rid).get());
    }
}
