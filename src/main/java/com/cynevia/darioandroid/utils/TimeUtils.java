/*
 * Static helpers convert between epoch values, Joda DateTime objects and formatted strings, and
 * test whether an instant falls on the current local day. getFormatterDateTimeFromEpochTime and
 * getLocal read the user's language and region from the app preferences, so both need the Dario
 * singleton to be ready. The pattern written by getCurrentTimeInGregorianCalendarUsLocal is the
 * same one convertTimeInGregorianCalendarToDate parses back.
 */
package com.cynevia.darioandroid.utils;

import com.cynevia.darioandroid.Dario;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class TimeUtils {

    /**
     * Parses the string as a number of milliseconds, divides it by 1000 and hands the whole
     * seconds to Joda as a long. On a non-numeric string it logs and returns 0.
     */
    public static double formattedDateToUnixTime(String strDate) {
        double dateToNumber;
        try {
            dateToNumber = Double.parseDouble(strDate);
        } catch (NumberFormatException e) {
            DarioUtils.logException("exception in dateToUnixTimeFormattedDate: ", e.getCause());
            return 0;
        }

        // The cast truncates toward zero. For example, "1500" gives 1.5 and then 1, Joda's
        // DateTime(long) reads that long as milliseconds, and the method returns 1.0.
        long input = (long) (dateToNumber / 1000);
        DateTime dt = new DateTime(input);

        return dt.getMillis();
    }

    public static String getFormatterDateTimeFromEpochTime(long epochTime, String dateTimeFormat) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(epochTime);
        // Create a DateFormatter object for displaying date in specified format.
        Locale local = null;


        // Both values are read again on every call. A Locale is built only when both are non-null;
        // otherwise the formatter falls back to the device default locale.
        String userLanguage = Dario.getInstance().getPreferences().getUserLanguage();
        String userRegion = Dario.getInstance().getPreferences().getUserRegion();

        if (userLanguage != null && userRegion != null) {
            local = new Locale(userLanguage, userRegion);
        }

        SimpleDateFormat formatter = local != null ? new SimpleDateFormat(dateTimeFormat, local) : new SimpleDateFormat(dateTimeFormat, Locale.getDefault());

        return formatter.format(calendar.getTime());
    }

    /**
     * Does the same lookup as above but returns null instead of falling back to a default, so
     * callers must handle null.
     */
    public static Locale getLocal() {
        Locale local = null;

        String userLanguage = Dario.getInstance().getPreferences().getUserLanguage();
        String userRegion = Dario.getInstance().getPreferences().getUserRegion();

        if (userLanguage != null && userRegion != null) {
            local = new Locale(userLanguage, userRegion);
        }

        return local;
    }

    /**
     * True for any instant strictly after local midnight today, including future instants;
     * midnight itself gives false.
     */
    public static boolean isToday(DateTime dateTime) {
        if (dateTime.isAfter(new DateTime().withTimeAtStartOfDay())) {
            return true;
        }
        return false;
    }

    /**
     * Compares only against the start of yesterday, so any instant after it gives true, including
     * one from today or later; an instant exactly at yesterday's midnight gives false.
     */
    public static boolean isYesterday(DateTime dateTime) {
        DateTime yesterday = new DateTime().withTimeAtStartOfDay().minusDays(1);
        if (dateTime.isAfter(yesterday)) {
            return true;
        }
        return false;
    }

    /**
     * Integer division truncates: 1999 ms gives 1 s, and negative values round toward zero.
     */
    public static long getEpocTimeInSeconds(long timeInMillis) {
        return timeInMillis / 1000L;
    }

    public static long getCurrentEpocTimeInSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * The Z is a quoted literal, not a zone offset; the clock fields come from the device's
     * default time zone. Locale.US keeps the digits ASCII whatever the user locale is.
     */
    public static String getCurrentTimeInGregorianCalendarUsLocal() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        Calendar cal = GregorianCalendar.getInstance();
        return dateFormat.format(cal.getTime());
    }

    /**
     * Parses the same pattern, matching the Z literally, so the result is in Joda's default zone;
     * malformed text throws IllegalArgumentException.
     */
    public static DateTime convertTimeInGregorianCalendarToDate(String time) throws IllegalArgumentException, UnsupportedOperationException {
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        return formatter.parseDateTime(time);
    }

    /**
     * A null on either side gives false. Each value is reduced to a LocalDate in its own zone, so
     * the two are compared by calendar date: 23:59 and 00:01 on the next day differ.
     */
    public static boolean isSameDay(DateTime day1, DateTime day2) {
        if (day2 == null || day1 == null) {
            return false;
        }

        LocalDate date1 = day1.toLocalDate();
        LocalDate date2 = day2.toLocalDate();

        return date1.isEqual(date2);
    }
}
