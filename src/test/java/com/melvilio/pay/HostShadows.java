/*
 * Shadow classes that let the app's tab screens run under Robolectric: one answers false to an
 * SDK-sandbox check, and two empty shadows let the real TabHost and TabSpec code run.
 */
package com.melvilio.pay;

import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric host gaps, registered in robolectric.properties. The app's own code runs unchanged.
 */
public class HostShadows {

    /**
     * At SDK 35 LocalActivityManager (MainActivity's tabs) asks this class, which calls a
     * package-manager method Robolectric lacks. No activity here is an SDK sandbox activity.
     */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class SdkSandboxActivityAuthority {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    /** Robolectric's own TabHost shadow never puts tab views into the TabWidget: run the real one. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /**
     * Robolectric runs the real method for anything a shadow leaves unimplemented, so an empty
     * shadow replaces Robolectric's own; TabSpec gets the same treatment so its real indicator
     * code runs.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
