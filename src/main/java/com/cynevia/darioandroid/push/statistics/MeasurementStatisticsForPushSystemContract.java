/*
 * Abstract, package-private constant holder for the keys of the push statistics map and for its
 * date pattern.
 */
package com.cynevia.darioandroid.push.statistics;

abstract class MeasurementStatisticsForPushSystemContract {
    static final String KEY_DONGLE_ID = "dongle_id";
    static final String KEY_FIRST_MEASUREMENT_DATE = "first_measure";
    static final String KEY_LAST_MEASUREMENT_DATE = "last_measure";
    static final String KEY_LANGUAGE = "language";
    static final String KEY_NUM_MEASUREMENTS_IN_LAST_30_DAYS = "measure_30d";
    static final String KEY_NUM_MEASUREMENTS_IN_LAST_7_DAYS = "measure_7d";
    static final String KEY_NUM_MEASUREMENTS_IN_LAST_90_DAYS = "measure_90d";
    /**
     * Month first, then a two-digit day and a four-digit year. It is applied with Locale.US, so
     * digits never depend on the device language.
     */
    static final String MEASUREMENT_DATE_FORMAT = "MM/dd/yyyy";

}
