/*
 * Starts the app as a launcher tap would, then for up to four screens lets two seconds of looper
 * time pass, prints the screen's class and visible text, and builds the activity it started next.
 */
package com.melvilio.pay;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (not a test): launches the manifest's launcher activity against the
 * stub server and follows each activity the app starts, printing the screen and its visible text.
 */
public class AppLauncher extends AppTestBase {

    @Test
    public void start() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = launch(intent);
        // Four rounds cap the walk even if screens keep starting new ones.
        for (int i = 0; i < 4; i++) {
            advance(2000);
            System.out.println("== " + activity.getClass().getSimpleName() + ": "
                    + visibleText(activity.getWindow().getDecorView()));
            try {
                // next waits up to ten seconds and throws AssertionError when nothing is started,
                // which ends the walk early.
                activity = next(activity);
            } catch (AssertionError noMore) {
                break;
            }
        }
    }
}
