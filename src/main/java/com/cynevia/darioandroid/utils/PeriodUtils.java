package com.cynevia.darioandroid.utils;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Calendar helpers for days, weeks and months, in the device's time zone unless named GMT.
 */
public class PeriodUtils {

    private static final String GMT = "GMT";
    /** Dates in links and arguments: ISO date-time, or a plain ISO date. */
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    /**
     * A change of the time zone's offset: when it happens and whether clocks move forward.
     */
    public static class DayLightSavingTimeEvent {
        private final long time;
        private final boolean toSummerTime;

        DayLightSavingTimeEvent(long time, boolean toSummerTime) {
            this.time = time;
            this.toSummerTime = toSummerTime;
        }

        public long getTime() {
            return time;
        }

        public boolean isToSummerTime() {
            return toSummerTime;
        }
    }

    public static TimeZone getGmtTimeZone() {
        return TimeZone.getTimeZone(GMT);
    }

    public static Calendar getGmtCalendar() {
        return Calendar.getInstance(getGmtTimeZone());
    }

    public static boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    public static void applyStartOfHour(Calendar calendar) {
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static void applyStartOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        applyStartOfHour(calendar);
    }

    public static void applyDayNoon(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        applyStartOfHour(calendar);
    }

    /** Start of the calendar's week, by its own first day of the week. */
    public static void applyStartOfWeek(Calendar calendar) {
        int daysFromWeekStart = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -daysFromWeekStart);
        applyStartOfDay(calendar);
    }

    /** The last millisecond of the calendar's week. */
    public static void applyEndOfWeek(Calendar calendar) {
        applyStartOfWeek(calendar);
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        calendar.add(Calendar.MILLISECOND, -1);
    }

    /** Start of the calendar's day in milliseconds; the calendar itself is not changed. */
    public static long getStartOfDay(Calendar calendar) {
        Calendar start = (Calendar) calendar.clone();
        applyStartOfDay(start);
        return start.getTimeInMillis();
    }

    /** The last millisecond of the date's day. */
    public static Date getEndOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        applyStartOfDay(calendar);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

    /** The start of this week: Monday at midnight. */
    public static Calendar getCurrentWeekMondayTime() {
        Calendar calendar = Calendar.getInstance();
        int daysFromMonday = (calendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -daysFromMonday);
        applyStartOfDay(calendar);
        return calendar;
    }

    public static Calendar getCurrentWeekMondayTimeFromZeroHour() {
        Calendar calendar = getCurrentWeekMondayTime();
        applyStartOfDay(calendar);
        return calendar;
    }

    /** The month's name, from 0 for January, in the device's language. */
    public static String convertIndexToMonth(int index) {
        return new DateFormatSymbols().getMonths()[index];
    }

    /** The first letters of the month's name, e.g. 0 and 3 give "Jan". */
    public static String convertIndexToMonth(int index, int letters) {
        String month = convertIndexToMonth(index);
        return month.length() > letters ? month.substring(0, letters) : month;
    }

    public static String getCurrentLocalFormattedDateString(Calendar calendar) {
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    public static Date parseDate(String date) {
        return parseDate(date, Locale.US);
    }

    /** Null when the text matches none of the date patterns. */
    public static Date parseDate(String date, Locale locale) {
        for (String pattern : DATE_PATTERNS) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
                format.setLenient(false);
                return format.parse(date);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    /**
     * The first change of the local time zone's offset between start and end, found to the given
     * step, or null when the offset stays the same.
     */
    public static DayLightSavingTimeEvent findDSTTimeChange(long start, long end, long step) {
        TimeZone timeZone = TimeZone.getDefault();
        int offset = timeZone.getOffset(start);
        for (long time = start + step; time <= end; time += step) {
            int nextOffset = timeZone.getOffset(time);
            if (nextOffset != offset) {
                return new DayLightSavingTimeEvent(time, nextOffset > offset);
            }
        }
        return null;
    }
}
