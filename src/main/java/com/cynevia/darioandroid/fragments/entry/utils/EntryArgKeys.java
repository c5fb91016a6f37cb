/*
 * Shared string keys for passing data-entry values such as date, glucose, carbs, insulin and
 * location between components, plus the separator that joins location values into one string.
 */
package com.cynevia.darioandroid.fragments.entry.utils;

public final class EntryArgKeys {
    public static final String DATE_KEY = "date";
    public static final String GLUCOSE_KEY = "glucose";
    public static final String GLUCOSE_REF_KEY = "glucose-ref";
    public static final String CARBS_KEY = "carbs";
    public static final String CALORIES_KEY = "calories";
    public static final String INSULIN_KEY = "insulin";
    public static final String INSULIN_TYPE_KEY = "insulin-type";
    public static final String LOCATION_KEY = "location";

    public static final String LOCATION_VALUES_DELIMITER = ",";
}
