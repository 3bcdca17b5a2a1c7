/*
 * Drives the funds screen, the to-do list header that steers it, and the withdrawal screen against
 * the stub server, checking both what each screen shows and what the server's stored data becomes.
 * Each test logs in first. Tests that open the funds screen keep its ActivityController in a field
 * so the teardown can pause, stop and destroy that instance; tests that never open it leave the
 * field null. Several checks change server.data() mid-test and then expect the app to fetch again
 * rather than reuse what it already loaded.
 */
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
import android.support.v4.app.FragmentTabHost;
import android.widget.Button;

import com.melvilio.pay.activity.MoneyInfoActivity_;
import com.melvilio.pay.activity.RollOutActivity;
import com.melvilio.pay.activity.ToDoListActivity;
import com.melvilio.pay.widget.pulltorefresh.library.PullToRefreshListView;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Funds query with its sub-tabs, one settlement's details, withdrawal; and their checks. */
public class FundsTest extends AppTestBase {

    private ActivityController<MoneyInfoActivity_> funds;

    @Before
    public void loginFirst() {
        login("13800000001", "abc12345");
    }

    /** The funds screen listens on the app-wide EventBus while started: stop it after each test. */
    @After
    public void closeFunds() {
        // Null when the test went straight to the withdrawal screens and never opened funds.
        if (funds != null) {
            funds.pause().stop().destroy();
        }
    }

    private Activity openFunds() {
        // setup() runs create, start and resume; the controller is kept so closeFunds can tear
        // down this exact instance.
        funds = Robolectric.buildActivity(MoneyInfoActivity_.class).setup();
        return funds.get();
    }

    @Test
    public void fundsSubTabsOpenAndReloadFromTheToDoListHeader() {
        Activity money = openFunds();
        String shown = waitText(money, "186500.00");
        assertTrue(shown, shown.contains("收到货款") && shown.contains("+"));
        // The to-do list is launched while the funds screen stays open: clicks on its header rows
        // below switch the tab on the separate funds activity, so both must be alive together.
        ToDoListActivity list = launch(ToDoListActivity.class);
        FragmentTabHost tabs = (FragmentTabHost) money.findViewById(android.R.id.tabhost);

        tabs.getTabWidget().getChildAt(1).performClick();
        waitText(money, "16000.00");
        // Dropping the second settlement from the stub data lets the next wait prove that the
        // header click fetched the list again, since a reused list would still show 16000.00.
        server.data().getJSONArray("settlements").remove(1);
        list.findViewById(R.id.lv_wait_settle_money).performClick();
        assertEquals("待结算金额", tabs.getCurrentTabTag());
        waitFor(() -> !text(money).contains("16000.00"));
        assertTrue(text(money).contains("45000.00"));

        list.findViewById(R.id.lv_profit).performClick();
        assertEquals("收益明细", tabs.getCurrentTabTag());
        waitText(money, "347.50");
    }

    @Test
    public void settlementDetailsFromTheWaitingList() {
        Activity money = openFunds();
        ((FragmentTabHost) money.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
        waitText(money, "45000.00");
        tap(list(money), "苏州瑞丰物资贸易有限公司");
        Activity details = next(money);
        String shown = waitText(details, "SO20261212031");
        assertTrue(shown, shown.contains("待结算订单") && shown.contains("¥45000.00") && shown.contains("工字钢"));
    }

    @Test
    public void withdrawToTheBankCard() {
        ToDoListActivity list = launch(ToDoListActivity.class);
        list.findViewById(R.id.roll_out_btn).performClick();
        Activity rollOut = next(list);
        String shown = waitText(rollOut, "¥186500.00");
        assertTrue(shown, shown.contains("中国工商银行股份有限公司杭州\n西湖支行营业部") && shown.contains("6222 0212 0200 1234 567"));
        // The amount is typed with a grouping comma; the balance check below expects 186500.00 -
        // 1000.50 = 185499.50, so the comma must be read as 1000.50.
        type(rollOut, R.id.roll_out_amount_ev, "1,000.50");
        type(rollOut, R.id.pay_pwd_ev, "123456");
        rollOut.findViewById(R.id.btnEnter).performClick();
        Activity done = next(rollOut);
        shown = text(done);
        assertTrue(shown, shown.contains("转出已受理") && shown.contains("资金将在一个工作日内到账"));
        assertTrue(rollOut.isFinishing());
        // BigDecimal.equals also compares scale, so this expects the stored balance with exactly
        // two decimals.
        assertEquals(new BigDecimal("185499.50"), server.data().getJSONObject("company").getBigDecimal("available"));
    }

    @Test
    public void withdrawNeedsAmountPasswordBalanceAndOpenMarket() {
        Activity rollOut = launch(RollOutActivity.class);
        waitText(rollOut, "¥186500.00");
        Button enter = (Button) rollOut.findViewById(R.id.btnEnter);
        // The clicks below walk the checks in order: no amount, then no password, then an amount
        // 0.01 over the 186500.00 shown, then a wrong password with a valid amount; each check is
        // reached only once the earlier ones pass.
        enter.performClick();
        toast("请输入要转出的金额数.");
        type(rollOut, R.id.roll_out_amount_ev, "186500.01");
        enter.performClick();
        toast("请输入支付密码.");
        type(rollOut, R.id.pay_pwd_ev, "123456");
        enter.performClick();
        toast("转出金额不能大于可用金额.");
        type(rollOut, R.id.roll_out_amount_ev, "186500");
        type(rollOut, R.id.pay_pwd_ev, "654321");
        enter.performClick();
        toast("支付密码错误");
        assertFalse(rollOut.isFinishing());
        // compareTo ignores scale, so 186500 and 186500.00 both match; none of the refused
        // attempts may touch the balance.
        assertEquals(0, server.data().getJSONObject("company").getBigDecimal("available").compareTo(new BigDecimal("186500")));

        // A fresh screen is launched after the status change so that it reads the closed status
        // when it loads.
        server.data().getJSONObject("company").put("status", "闭市中");
        Activity closed = launch(RollOutActivity.class);
        waitText(closed, "闭市中，无法转出");
        assertFalse(closed.findViewById(R.id.btnEnter).isEnabled());
    }

    @Test
    public void subTabsSayNoMorePastTheLastPage() {
        Activity money = openFunds();
        waitText(money, "收到货款");
        PullToRefreshListView view = (PullToRefreshListView) money.findViewById(R.id.listView);
        // Pulling twice shows that a second pull past the last page toasts again and still leaves
        // exactly 8 rows, with no page added twice.
        for (int i = 0; i < 2; i++) {
            pull(view, false);
            toast("没有更多数据了");
            assertEquals(8, count(view.getRefreshableView()));
        }
    }
}
