/*
 * Converts display metrics into pixel sizes for layout code: the whole screen size, and dp values
 * scaled by the density factor.
 */
package com.melvilio.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {

    /**
     * {width, height} of the screen in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int dp2px(Context context, float dp) {
        // Rounded to the nearest pixel, e.g. 10dp at density 1.5 gives 15, and 3dp at 1.5 gives
        // 4.5, which rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
