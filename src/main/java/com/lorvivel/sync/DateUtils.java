/*
 * Flags boundary dates: null, at most one day (86,400,000 ms) after the epoch, or within one day
 * of Long.MAX_VALUE.
 */
package com.lorvivel.sync;

import java.util.Date;

public final class DateUtils {

    public static boolean isTimeAtOrBeforeOneDay(Date date) {
        return date == null || date.getTime() <= 1000 * 60 * 60 * 24;
    }

    public static boolean isNearEndOfTime(Date date) {
        return date == null || new Date(Long.MAX_VALUE).getTime() - date.getTime() <= 1000 * 60 * 60 * 24;
    }
}
