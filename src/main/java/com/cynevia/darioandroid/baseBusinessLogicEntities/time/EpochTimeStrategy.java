/*
 * Parses epoch-time strings into DateTimes. It returns null for null, empty, non-numeric or
 * unparseable input.
 */
package com.cynevia.darioandroid.baseBusinessLogicEntities.time;

import java.text.NumberFormat;
import java.text.ParsePosition;

import org.joda.time.DateTime;

public class EpochTimeStrategy extends TimeFormatConverterStrategy {

    @Override
    public DateTime convert(String timeString) {
        if (timeString == null || timeString.length() == 0) {
            return null;
        }

        if (!isNumeric(timeString)) {
            return null;
        }

        timeString = timeString.trim();
        Long timeLong;
        try {
            timeLong = Long.parseLong(timeString);
        } catch (NumberFormatException e) {
            return null;
        }
        // Up to 10 characters counts as seconds: "1700000000" becomes 1700000000000 ms. A
        // 13-character value is used as milliseconds.
        if (timeString.length() <= 10) {
            timeLong *= 1000; //enlarge to milliseconds
        }
        return new DateTime(timeLong);
    }

    /**
     * The check passes only when the locale's NumberFormat consumes the whole string, so "12a"
     * fails.
     */
    private static boolean isNumeric(String number) {
        NumberFormat fmt = NumberFormat.getInstance();
        ParsePosition pos = new ParsePosition(0);
        fmt.parse(number, pos);
        return number.length() == pos.getIndex();
    }
}
