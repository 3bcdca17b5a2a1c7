/*
 * Exercises setting, confirming, changing and unlocking the gesture pattern by feeding synthetic
 * touch events to each screen's gesture view. It then reads the tip text, the latest toast, the
 * next started activity and the per-user isLockKeySet preference. setLock prepares a saved pattern
 * and clears its start intents, so later checks see only what the screen under test opens. The
 * auto-lock test reads MApplication's private countdown task by reflection and runs it by hand
 * instead of waiting on the Timer.
 */
package com.melvilio.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvilio.pay.activity.AccountActivity_;
import com.melvilio.pay.activity.ConfirmLockActivity;
import com.melvilio.pay.activity.EditLockActivity;
import com.melvilio.pay.activity.LockActivity;
import com.melvilio.pay.activity.LoginActivity_;
import com.melvilio.pay.activity.MApplication;
import com.melvilio.pay.activity.MainActivity;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.util.PrefsUtil;

import java.lang.reflect.Field;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Set the gesture lock, confirm it before a change, the auto-lock; and the pattern rules. */
public class GestureLockTest extends AppTestBase {

    private static final String USER = "13800000001";

    @Before
    public void logIn() {
        login(USER, "abc12345");
    }

    /** Draws a pattern (points 1..9 row by row) on the screen's gesture view: down, moves, up. */
    static void draw(Activity a, String pattern) {
        // The gesture view is the first child of gesture_container and must already be laid out;
        // otherwise cell is 0 and every point lands on one spot.
        View v = ((ViewGroup) a.findViewById(R.id.gesture_container)).getChildAt(0);
        // Points sit on a centred 3x3 grid of square cells sized by the shorter side: a 300x400
        // view gives a cell of 100, no side margin and a 50 px top margin.
        float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
        assertTrue("gesture view has no size", cell > 0);
        long t = SystemClock.uptimeMillis();
        // Runs length+1 times: DOWN on the first point, MOVE to each later point, then UP on the
        // last point again. For example, "123" yields DOWN 1, MOVE 2, MOVE 3, UP 3. An empty
        // pattern fails at charAt(-1).
        for (int i = 0; i <= pattern.length(); i++) {
            // The characters '1' to '9' map to 0 to 8; the column is p % 3 and the row p / 3, so
            // '5' is p 4, the centre cell.
            int p = pattern.charAt(Math.min(i, pattern.length() - 1)) - '1';
            float x = (v.getWidth() - 3 * cell) / 2 + cell * (p % 3 + 0.5f);
            float y = (v.getHeight() - 3 * cell) / 2 + cell * (p / 3 + 0.5f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == pattern.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times step 20 ms apart from one shared down time, so the view sees one
            // continuous gesture.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, x, y, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        // Advancing the clock lets anything posted after the gesture run before the caller checks
        // the screen.
        advance(10);
    }

    private static String tip(Activity a) {
        return ((TextView) a.findViewById(R.id.text_tip)).getText().toString();
    }

    private static String started(Activity a) {
        // getNextStartedActivity removes the intent it returns, so each call sees only starts not
        // yet read; null means nothing was started.
        Intent intent = shadowOf(a).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static EditLockActivity setLock(String pattern) {
        EditLockActivity edit = launch(EditLockActivity.class);
        draw(edit, pattern);
        draw(edit, pattern);
        // Drops the MainActivity start caused by setting the lock, so a later screen's check does
        // not mistake it for its own start.
        shadowOf(edit).clearNextStartedActivities();
        return edit;
    }

    /** The auto-lock countdown that MApplication has scheduled on its Timer, or null. */
    private static TimerTask lockCountdown() throws Exception {
        // lockTimerTask is private and static, so it is read with setAccessible and a null
        // receiver.
        Field f = MApplication.class.getDeclaredField("lockTimerTask");
        f.setAccessible(true);
        return (TimerTask) f.get(null);
    }

    @Test
    public void lockIsSetByDrawingTwiceThenMainOpens() {
        EditLockActivity edit = launch(EditLockActivity.class);
        assertEquals("设置手势密码", ((TextView) edit.findViewById(R.id.include_header_content_tv)).getText().toString());
        draw(edit, "1235789");
        assertEquals("再次设置解锁图案", tip(edit));
        draw(edit, "1235789");
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        assertEquals(MainActivity.class.getName(), started(edit));
        assertTrue(PrefsUtil.getBoolean(edit, "isLockKeySet" + USER));
    }

    // under four points, a second draw that differs starts over
    @Test
    public void shortOrMismatchedPatternsAreRefused() {
        EditLockActivity edit = launch(EditLockActivity.class);
        draw(edit, "123");
        assertEquals("最少链接4个点, 请重新输入", tip(edit));
        // "1236" is taken as the first draw. "1478" differs, so the screen asks to start over, and
        // the next "1478" becomes the new first draw that a third "1478" confirms.
        draw(edit, "1236");
        draw(edit, "1478");
        assertEquals("与上一次绘制不一致，请重新绘制", tip(edit));
        draw(edit, "1478");
        assertEquals("再次设置解锁图案", tip(edit));
        assertFalse(edit.isFinishing());
        // The flag stays false until a matching second draw saves the pattern.
        assertFalse(PrefsUtil.getBoolean(edit, "isLockKeySet" + USER));
        draw(edit, "1478");
        assertTrue(edit.isFinishing());
    }

    @Test
    public void changingTheLockAsksForTheOldOne() {
        setLock("14789");
        AccountActivity_ account = launch(AccountActivity_.class);
        account.findViewById(R.id.btn_editLock).performClick();
        Activity confirm = next(account);
        assertTrue(confirm instanceof ConfirmLockActivity);
        // Confirming the old pattern finishes this screen and opens the editor.
        draw(confirm, "14789");
        assertTrue(confirm.isFinishing());
        Activity edit = next(confirm);
        assertTrue(edit instanceof EditLockActivity);
        draw(edit, "3578");
        draw(edit, "3578");
        assertTrue(edit.isFinishing());
        assertNull(started(edit)); // a change only closes the screen
        // A fresh confirm screen accepting "3578" and moving on to the editor proves that the
        // changed pattern was saved.
        ConfirmLockActivity again = launch(ConfirmLockActivity.class);
        draw(again, "3578");
        assertEquals(EditLockActivity.class.getName(), started(again));
    }

    // no lock yet goes straight to setting one; three misses log out
    @Test
    public void confirmWithoutLockOrWithThreeMisses() {
        // With no lock saved, the confirm screen finishes at once and opens the editor.
        ConfirmLockActivity none = launch(ConfirmLockActivity.class);
        assertTrue(none.isFinishing());
        assertEquals(EditLockActivity.class.getName(), started(none));

        setLock("14789");
        ConfirmLockActivity confirm = launch(ConfirmLockActivity.class);
        draw(confirm, "1478");
        // Each miss lowers the three allowed tries. The third wrong pattern logs out, clearing
        // both the session and this user's lock flag.
        assertEquals("密码错误，还可以再输入2次", tip(confirm));
        draw(confirm, "98741");
        assertEquals("密码错误，还可以再输入1次", tip(confirm));
        assertNull(started(confirm));
        draw(confirm, "12345");
        assertEquals("手势密码错误次数过多，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity_.class.getName(), started(confirm));
        assertNull(SessionManager.getLoginKey());
        assertFalse(PrefsUtil.getBoolean(confirm, "isLockKeySet" + USER));
    }

    // setting the lock starts the countdown, a touch restarts it, when it runs out the lock screen shows
    @Test
    public void inactiveAppLocksAndTheGestureUnlocks() throws Exception {
        setLock("14789");
        TimerTask first = lockCountdown();
        assertNotNull(first);
        AccountActivity_ account = launch(AccountActivity_.class);
        long t = SystemClock.uptimeMillis();
        // A touch on any screen restarts the countdown with a new TimerTask, replacing the one
        // scheduled when the lock was set.
        account.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        TimerTask restarted = lockCountdown();
        assertNotSame(first, restarted);
        restarted.run(); // what the Timer's thread does five minutes after the last touch
        advance(10);
        // The lock screen is started from the application context, not from an activity, so its
        // intent is read from the application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), intent.getComponent().getClassName());
        LockActivity lock = launch(LockActivity.class, intent);
        // The static isVisible flag is expected to be set once the lock screen is up.
        assertTrue(LockActivity.isVisible);
        draw(lock, "14789");
        assertTrue(lock.isFinishing());
        // A correct pattern unlocks the app and keeps the session.
        assertNotNull(SessionManager.getLoginKey());
    }

    // three misses on the lock screen log out
    @Test
    public void threeMissesOnTheLockScreenLogOut() {
        setLock("14789");
        LockActivity lock = launch(LockActivity.class);
        draw(lock, "1478");
        // Repeating the same wrong pattern still counts as a second miss.
        draw(lock, "1478");
        assertEquals("密码错误，还可以再输入1次", tip(lock));
        assertFalse(lock.isFinishing());
        // "14789632" begins with the saved "14789" but is longer, so only an exact match unlocks.
        draw(lock, "14789632");
        assertTrue(lock.isFinishing());
        assertEquals("手势密码错误次数过多，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity_.class.getName(), started(lock));
        assertNull(SessionManager.getLoginKey());
        assertFalse(PrefsUtil.getBoolean(lock, "isLockKeySet" + USER));
    }
}
