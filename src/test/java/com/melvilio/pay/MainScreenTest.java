/*
 * Checks the main screen after logging in and launching it: the one-time overlay, the unread
 * badge, the four tabs and pager, and the header menu popup. It also covers the title double tap,
 * the double back exit, and that destroying main destroys the activities hosted in its pages.
 * Helpers read what Robolectric recorded: the latest popup window, started activity intents and
 * every broadcast sent.
 */
package com.melvilio.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvilio.pay.activity.AccountActivity_;
import com.melvilio.pay.activity.GuideFloatActivity_;
import com.melvilio.pay.activity.MApplication;
import com.melvilio.pay.activity.MainActivity;
import com.melvilio.pay.activity.SetActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main screen. */
public class MainScreenTest extends AppTestBase {

    private MainActivity main;

    @Before
    public void openMain() {
        login("13800000001", "abc12345");
        main = launch(MainActivity.class);
    }

    private String title() {
        return title(main);
    }

    private String openMenuAndClick(int id) {
        main.findViewById(R.id.include_header_set_ll).performClick();
        // The popup is taken from the application's shadow as the most recently shown window.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(id).performClick();
        assertFalse(menu.isShowing());
        // Returns the class name of the activity the menu item started, consuming that intent.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private int returnTopBroadcasts() {
        int n = 0;
        // getBroadcastIntents holds every broadcast sent during the test, so the count is
        // cumulative.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            n += "action.return.top".equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void mainShowsOverlayTabsBadgeAndMenu() {
        // The first start from main is the overlay.
        Activity overlay = next(main);
        assertTrue(overlay instanceof GuideFloatActivity_);
        overlay.findViewById(R.id.lv).performClick();
        assertTrue(overlay.isFinishing());

        TextView badge = (TextView) main.findViewById(R.id.tv_main_tab_new_message);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // The badge shows how many to-dos the stub holds.
        assertEquals(String.valueOf(server.data().getJSONArray("todos").size()), badge.getText().toString());

        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        int[] tabs = {R.id.main_tab1, R.id.main_tab2, R.id.main_tab3, R.id.main_tab4};
        String[] titles = {"待办事项", "付款明细", "收款明细", "资金查询"};
        // Tabs are clicked from last to first so that every click changes the page, including the
        // first tab, which is the pager's starting page.
        for (int i = 3; i >= 0; i--) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(titles[i], title());
            assertEquals(i, pager.getCurrentItem());
        }
        // Swiping the pager updates the title as well, and on this page the header menu area is
        // hidden.
        pager.setCurrentItem(2);
        assertEquals("收款明细", title());
        assertFalse(main.findViewById(R.id.include_header_set_ll).isShown());
        // Back to the first tab so the menu area is shown for the clicks below.
        main.findViewById(R.id.main_tab1).performClick();

        assertEquals(AccountActivity_.class.getName(), openMenuAndClick(R.id.btn_account));
        assertEquals(SetActivity.class.getName(), openMenuAndClick(R.id.btn_settings));
    }

    // only a second title tap within 500 ms scrolls to the top; back twice exits; the overlay shows once
    @Test
    public void doubleTapTitleDoubleBackAndOverlayOnce() {
        // Consumes the overlay start so the relaunch check at the end sees only new starts.
        next(main);
        View title = main.findViewById(R.id.include_header_content_tv);
        title.performClick();
        assertEquals(0, returnTopBroadcasts());
        // The second tap comes with no clock advance, well inside 500 ms, and sends exactly one
        // broadcast.
        title.performClick();
        assertEquals(1, returnTopBroadcasts());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Cleared first so the assertion proves that the exiting back press sets it.
        MApplication.locked = false;
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
        assertTrue(MApplication.locked);

        MainActivity again = launch(MainActivity.class);
        // The overlay, already shown once in this test, is not started again.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    // closing the main screen closes its tab screens too
    @Test
    public void closingMainClosesItsTabScreens() {
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets the pager create its pages before the first one is read.
        advance(100);
        View page = ((ViewPager) second.get().findViewById(R.id.pager)).getChildAt(0);
        // The list's context is the activity hosted in the first page.
        Activity todo = (Activity) page.findViewById(R.id.list_view).getContext();
        second.pause().stop().destroy();
        assertTrue(todo.isDestroyed());
    }
}
