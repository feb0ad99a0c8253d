package com.velvitra.utils;

import java.util.Date;

public class DateUtils {

    public static Date now() {
        return new Date();
    }

    public static Date toDate(long millis) {
        return new Date(millis);
    }

    /**
     * Whole minutes between the two times, whichever comes first.
     */
    public static long minutesBetween(long millis1, long millis2) {
        return Math.abs(millis1 - millis2) / 60000L;
    }
}
