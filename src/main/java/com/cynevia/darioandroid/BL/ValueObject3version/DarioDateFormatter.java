/*
 * Turns a number holding epoch milliseconds into date text. It uses a fixed or given
 * SimpleDateFormat pattern, the user's language from app preferences and an optional time zone.
 * The min and max are only stored and reported, since getInRangeValue passes values through
 * unchanged. parse reads plain long digits, not the text that format produces.
 */
package com.cynevia.darioandroid.BL.ValueObject3version;

import com.cynevia.darioandroid.Dario;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DarioDateFormatter implements DarioFormatter{
    public static final String PATTERN = "dd MMM, yyyy";

    private float mMinimum;
    private float mMaximum;
    private String pattern;
    private TimeZone timeZone;

    public DarioDateFormatter() {
        this(PATTERN, null);
    }

    public DarioDateFormatter(String pattern) {
        this(pattern, null);
    }

    public DarioDateFormatter(TimeZone timeZone) {
        this(PATTERN, timeZone);
    }

    public DarioDateFormatter(String pattern, TimeZone timeZone) {
        this.pattern = pattern;
        this.timeZone = timeZone;

        // The float fields hold the long limits only approximately, so by default the reported
        // range covers roughly every long value.
        this.mMinimum = Long.MIN_VALUE;
        this.mMaximum = Long.MAX_VALUE;
    }

    @Override
    public void setMinimum(float mMinimum) {
        this.mMinimum = mMinimum;
    }

    @Override
    public float getMaximum() {
        return mMaximum;
    }

    @Override
    public float getMinimum() {
        return mMinimum;
    }

    @Override
    public void setMaximum(float mMaximum) {
        this.mMaximum = mMaximum;
    }

    @Override
    public Number parse(String source) {
        // Throws NumberFormatException on anything but an integer string, such as "12.5" or
        // formatted date text.
        return Long.parseLong(source);
    }

    @Override
    public String format(Number number) {
        // longValue drops any fraction, so 1500.9 becomes the instant 1500 ms after the epoch.
        return format(new Date(number.longValue()));
    }

    public String format(Date date) {
        // Preferences are read and a new SimpleDateFormat is built on every call, so a language
        // change shows on the next call; the Locale carries a language only, with no country.
        String language = Dario.getInstance().getPreferences().getUserLanguage();
        Locale locale = new Locale(language);
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, locale);
        // With no zone given, the formatter keeps its own default, the device's time zone.
        if (timeZone != null) {
            dateFormat.setTimeZone(timeZone);
        }
        return dateFormat.format(date);
    }

    @Override
    public Number getInRangeValue(Number number) {
        return number;
    }

}
