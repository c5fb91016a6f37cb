/*
 * Describes a DateRangeCondition as an English time-of-day phrase, using the hours of its start
 * and end in the default time zone. The bands are tested in order and the first match wins. For
 * example, start 8 with no end gives "in the morning", start 12 with end 13 gives "at noon", start
 * 12 with end 20 matches no band and gives "", and start 2 with end 4 falls through to the final
 * "at night".
 */
package com.lorvivel.sync;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public final class TimeOfDayRange extends DateRangeCondition {
    public TimeOfDayRange(JSONObject json) throws JSONException {
        super(json);
    }

    public TimeOfDayRange() {
    }

    @Override
    public final String toString() {
        long endHour = -1;
        int startHour;
        // A range with neither end has no phrase.
        if (this.start == null && this.end == null) {
            return "";
        }
        if (this.start != null) {
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(this.start.getTime());
            startHour = instance.get(Calendar.HOUR_OF_DAY);
        } else {
            startHour = -1;
        }
        if (this.end != null) {
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(this.end.getTime());
            endHour = (long) instance.get(Calendar.HOUR_OF_DAY);
        }
        if (startHour == -1 && endHour == -1) {
            return "";
        }
        // A missing start hour, or a span from hour 0 to 23 or later, means any time.
        if (startHour == -1 || (startHour == 0 && endHour >= 23)) {
            return "at any time of day";
        }
        if (startHour >= 5 && (endHour == -1 || endHour <= 11)) {
            return "in the morning";
        }
        if (startHour >= 11 && (endHour == -1 || endHour <= 14)) {
            return "at noon";
        }
        if (startHour >= 14 && (endHour == -1 || endHour <= 16)) {
            return "in the afternoon";
        }
        if (startHour >= 16 && (endHour == -1 || endHour <= 21)) {
            return "in the evening";
        }
        if (startHour >= 21 && (endHour == -1 || endHour <= 24)) {
            return "at night";
        }
        // The only remaining phrase is for a range that starts before hour 5 and either ends by
        // hour 5 or has no end.
        if (startHour < 0 || !(endHour == -1 || endHour <= 5)) {
            return "";
        }
        return "at night";
    }
}
