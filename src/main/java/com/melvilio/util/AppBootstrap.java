/*
 * Runs once at start-up with the Application and registers lifecycle callbacks of which only the
 * resume callback does anything, so ActivityManager's order follows resume order rather than
 * creation order.
 */
package com.melvilio.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Start-up wiring of the util classes: lets ActivityManager know which activity was resumed last.
 */
public class AppBootstrap {

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Going back to an older activity moves it to the end of the list, making it the
                // top again.
                ActivityManager.getInstance().moveToTop(activity);
            }

            // The remaining callbacks are empty only because the interface requires them; adding
            // and removing activities is done by the base activities.
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
