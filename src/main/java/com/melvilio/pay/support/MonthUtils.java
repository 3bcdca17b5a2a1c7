/*
 * Month arithmetic on "yyyy-MM" strings: each month is turned into a single count, shifted, and
 * split back into year and month, and the current month comes from TimeUtil's clock.
 */
package com.melvilio.pay.support;

import com.melvilio.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Months as the server takes them ("time"): "yyyy-MM", e.g. "2026-12".
 */
public class MonthUtils {

    public static String currentMonth() {
        return new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(new Date(TimeUtil.currentTimeMillis()));
    }

    public static String previousMonth(String month) {
        return addMonths(month, -1);
    }

    public static String nextMonth(String month) {
        return addMonths(month, 1);
    }

    /**
     * "2026-12" -> "2026年12月".
     */
    public static String toChineseMonth(String month) {
        return month.substring(0, 4) + "年" + month.substring(5) + "月";
    }

    private static String addMonths(String month, int delta) {
        // Counts months from year 0 with the month taken as zero-based. For year Y, month 1 and
        // delta -1 this is Y*12+1-1-1 = Y*12-1, which the format splits into year Y-1 and month
        // 12.
        int months = Integer.parseInt(month.substring(0, 4)) * 12 + Integer.parseInt(month.substring(5)) - 1 + delta;
        // Locale.US keeps the padded digits ASCII whatever the device locale is.
        return String.format(Locale.US, "%04d-%02d", months / 12, months % 12 + 1);
    }
}
