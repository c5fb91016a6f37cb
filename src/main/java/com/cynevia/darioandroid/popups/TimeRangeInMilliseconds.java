/*
 * Builds an immutable value holding two points in time as decimal strings of Unix epoch seconds.
 * Each point is counted back a whole number of days from a fresh reading of the current clock.
 * create checks both day counts, and it stores a null end when the end is zero days back.
 */
package com.cynevia.darioandroid.popups;

import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;

import java.util.Calendar;

@AutoValue
public abstract class TimeRangeInMilliseconds {

    public abstract String fromPointInTimeInSeconds();
    @Nullable public abstract String toPointInTimeInSeconds();

    /**
     * Rejects negative counts. For example, create(7, 0) gives a start of now minus 604800 seconds
     * and no end.
     */
    public static TimeRangeInMilliseconds create(int fromDaysPriorToToday, int toDaysPriorToToday) {
        if ((fromDaysPriorToToday < 0) || (toDaysPriorToToday < 0)) {
            throw new IllegalArgumentException("num of days cant be smaller than 0");
        }
        if (toDaysPriorToToday == 0) {
            return new AutoValue_TimeRangeInMilliseconds(daysPriorToTodayInEpocTimeseconds(fromDaysPriorToToday), null);
        } else {
            return new AutoValue_TimeRangeInMilliseconds(daysPriorToTodayInEpocTimeseconds(fromDaysPriorToToday),
                    daysPriorToTodayInEpocTimeseconds(toDaysPriorToToday));
        }
    }

    private static String daysPriorToTodayInEpocTimeseconds(int daysPriorToToday) {
        final long nowInEpocSeconds = Calendar.getInstance().getTimeInMillis() / 1000L;
        final long dayInSeconds = daysPriorToToday * 60 * 60 * 24;
        final long epocSecondsForDaysPriorToToday = nowInEpocSeconds - dayInSeconds;

        return Long.toString(epocSecondsForDaysPriorToToday);
    }
}
