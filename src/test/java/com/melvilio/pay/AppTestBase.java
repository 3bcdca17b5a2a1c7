/*
 * Before each test, starts or reuses the stub server, resets its data, and puts the app's static
 * session, lock timer and lock flags back to a logged-out, locked state. The helpers then step the
 * main looper under control: waitFor alternates looper time with short real sleeps so replies from
 * background threads land, launch builds activities through Robolectric, and next turns an intent
 * the app started into a built activity. visibleText walks the view tree to collect what a user
 * would read.
 */
package com.melvilio.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvilio.pay.activity.LockActivity;
import com.melvilio.pay.activity.MApplication;
import com.melvilio.pay.model.LoginInfo;
import com.melvilio.pay.model.ResponseInfo;
import com.melvilio.pay.network.ApiClient;
import com.melvilio.pay.network.HttpResponseHandler;
import com.melvilio.pay.support.ResponseParser;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.stubs.StubServer;

import org.apache.http.Header;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Runs the app in Robolectric from its manifest (MApplication and all) against the stub server in
 * this JVM, and plays the host's part: an activity the app starts is taken and built.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Visible to subclasses so tests can read and change the data the server stores.
     */
    protected StubServer server;

    @Before
    public void startServer() {
        // ensureStarted reuses one server across tests, and reset restores its data so every test
        // starts from the same users and configuration.
        server = StubServer.ensureStarted();
        server.reset();
        // The app's static state outlives one test's application.
        SessionManager.logout();
        MApplication.cancelLockTimer();
        // Each test begins locked, with no lock screen marked visible.
        MApplication.locked = true;
        LockActivity.isVisible = false;
    }

    /** Logs a user in through the app's own login call, as the splash and login screens do. */
    protected static void login(final String mobileNumber, final String password) {
        // A one-element array lets the anonymous handler set the flag that waitFor polls.
        final boolean[] done = new boolean[1];
        ApiClient.login(mobileNumber, password, new HttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                ResponseInfo<LoginInfo> response = ResponseParser.parseLoginResponse(body);
                // Stores the session the way the app's own screens do, so later screens see this
                // user as logged in.
                SessionManager.saveLogin(response, mobileNumber, password);
                done[0] = true;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
                // A failed login fails the test instead of letting it go on logged out.
                throw new AssertionError("login failed", error);
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
    }

    /**
     * Runs the main looper, moving its clock on, until the condition holds: replies arrive from
     * other threads, and the app posts delayed work.
     */
    protected static void waitFor(Callable<Boolean> condition) {
        // The deadline uses real time, not looper time, because replies come from real threads.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // Each round moves the looper clock on by 100 ms, so delayed posts also fire while
                // waiting.
                advance(100);
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                // A short real sleep lets the server and HTTP threads make progress between
                // checks.
                Thread.sleep(20);
            }
        } catch (AssertionError | RuntimeException e) {
            // Assertion failures and runtime exceptions pass through unchanged; only checked
            // exceptions from call are wrapped.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets posted and delayed work run, e.g. a splash delay or a toast. */
    protected static void advance(long millis) {
        // idleFor runs everything due within the span, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start, resume and visible, so its layout is
        // inflated and shown.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Builds the activity the intent names. */
    @SuppressWarnings("unchecked")
    protected static Activity launch(Intent intent) {
        try {
            // Needs an explicit intent; the class is loaded by the component's name.
            return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for the activity to start another one, then builds and returns that one. */
    protected static Activity next(final Activity from) {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so each started activity
                // is taken only once.
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return launch(started[0]);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The screen's title in its header. */
    protected static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.include_header_content_tv)).getText().toString();
    }

    protected static String text(Activity activity) {
        return visibleText(activity.getWindow().getDecorView());
    }

    /** Waits until the screen shows the text, and returns all it shows. */
    protected static String waitText(final Activity activity, final String part) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(activity).contains(part);
            }
        });
        return text(activity);
    }

    /** The text a user sees: every shown TextView's text, in layout order. */
    protected static String visibleText(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        // Each text is followed by " | ", and trim drops only the final space, e.g. texts A and B
        // give "A | B |".
        return sb.toString().trim();
    }

    private static void collect(View view, StringBuilder sb) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // entirely.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their text counts; empty ones add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in index order, which gives the layout order the collected text
            // follows.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
