/*
 * Time text helpers: the current year from the default calendar, and a play position in
 * milliseconds as a clock string.
 */
package com.obrilor.video.util;

import java.util.Calendar;
import java.util.Locale;

public class FSTime {

    public static String getCurrentYearString() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

    /** ms as "mm:ss", or "HH:mm:ss" from one hour on */
    public static String getFormatTimeStr(int ms) {
        // Negative input counts as 0. For example, 3725000 ms is 3725 s, which gives 01:02:05,
        // while 125000 gives 02:05.
        int seconds = Math.max(ms, 0) / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
