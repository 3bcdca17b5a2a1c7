/*
 * A process-wide singleton list of Activity objects in which the last entry counts as the top.
 * Base activities call add and remove, the resume callback calls moveToTop, and getTopActivity
 * scans from the end, skipping entries that can't be the visible screen.
 */
package com.melvilio.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the live activities, in stack order: BaseActivity and BaseFragmentActivity add and
 * remove themselves, and the callbacks set up by AppBootstrap move a resumed activity to the top.
 */
public class ActivityManager {

    private static final ActivityManager instance = new ActivityManager();

    private final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Package-private, so only classes in this package can reorder the list; AppBootstrap's resume
     * callback does.
     */
    void moveToTop(Activity activity) {
        // Moves only an activity that is already registered; one that was never added is not
        // inserted here.
        if (activities.remove(activity)) {
            activities.add(activity);
        }
    }

    /**
     * The screen in front: the topmost activity that is neither finishing nor embedded in another
     * (MainActivity's tab contents); null if there is none.
     */
    public Activity getTopActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing() && !activity.isChild()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Finishes every open activity.
     */
    public void exitApp() {
        // Iterates over a copy because finish() can lead to removeActivity changing the list
        // during the loop.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }
}
