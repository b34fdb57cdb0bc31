package com.renvitec.doctor.utils;

import java.util.Locale;

/**
 * Time helpers.
 */
public class TimeUtils {

    /**
     * Seconds as minutes and seconds, e.g. 65 gives "1:05".
     */
    public static String formatDuration(long seconds) {
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
