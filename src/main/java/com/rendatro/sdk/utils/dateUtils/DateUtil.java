package com.rendatro.sdk.utils.dateUtils;

import java.util.Locale;

/**
 * Time formatting.
 */
public class DateUtil {

    /**
     * Seconds as "HH:mm:ss", e.g. 600 gives "00:10:00". Hours are not wrapped at 24, so 89940
     * gives "24:59:00".
     */
    public static String secondToDate(int seconds) {
        int hour = seconds / 3600;
        int minute = seconds % 3600 / 60;
        int second = seconds % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
    }
}
