/*
 * Static time helpers for formatting, same-day and recency checks, and turning elapsed-realtime
 * nanoseconds into wall-clock milliseconds. Formatting and day checks use the default time zone.
 */
package com.lorvivel.sync;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
    public static String dateTimeFormatPattern = "MMddyyyy HH:mm:ss";
    private static Date cachedDate = new Date();

    /**
     * A new formatter is built on each call with the default locale, so callers can pass any
     * pattern.
     */
    public static String formatTime(long time, String format) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return new SimpleDateFormat(format).format(calendar.getTime());
    }

    public static String formatDateTime(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return new SimpleDateFormat(dateTimeFormatPattern).format(calendar.getTime());
    }

    /**
     * The local day spans 00:00:01 to 23:59:59, and milliseconds keep their current value.
     */
    public static boolean isToday(long timeMillis) {
        long nowStart = System.currentTimeMillis();
        Calendar todayStartCal = Calendar.getInstance();
        todayStartCal.setTimeInMillis(nowStart);
        todayStartCal.set(Calendar.HOUR_OF_DAY, 0);
        todayStartCal.set(Calendar.MINUTE, 0);
        todayStartCal.set(Calendar.SECOND, 1);
        // Example: a time of 00:00:00.900 is before 00:00:01 plus the current milliseconds, so it
        // counts as not today.
        if (timeMillis < todayStartCal.getTimeInMillis()) {
            return false;
        }
        long nowEnd = System.currentTimeMillis();
        Calendar todayEndCal = Calendar.getInstance();
        todayEndCal.setTimeInMillis(nowEnd);
        todayEndCal.set(Calendar.HOUR_OF_DAY, 23);
        todayEndCal.set(Calendar.MINUTE, 59);
        todayEndCal.set(Calendar.SECOND, 59);
        if (timeMillis > todayEndCal.getTimeInMillis()) {
            return false;
        }
        return true;
    }

    public static long elapsedToWallClock(long elapsedTimeNanos) {
        // The boot time in wall-clock terms is now minus elapsed realtime, and the nanoseconds are
        // then added as ms. Example: now 1,000,000 ms and elapsed 400,000 ms give boot 600,000; a
        // stamp of 350,000,000,000 ns is 350,000 ms, which yields 950,000.
        return (System.currentTimeMillis() - SystemClock.elapsedRealtime()) + (elapsedTimeNanos / 1000000);
    }

    public static boolean isRecent(long timeMillis) {
        long now = Calendar.getInstance().getTimeInMillis();
        // True only for a time strictly in the past and at most 300000 ms (5 min) ago. Example:
        // now 1,000,000 and time 700,000 gives a difference of exactly 300,000, which is recent;
        // time 699,999 is not.
        if (now <= timeMillis || now - timeMillis > 300000L) {
            return false;
        }
        return true;
    }

    public static long currentTimeSeconds() {
        // Integer division drops the milliseconds, so 1,999 ms gives 1 s.
        return System.currentTimeMillis() / 1000;
    }
}
