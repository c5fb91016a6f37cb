/*
 * Defines two shared string key constants for an A1C value and its date.
 */
package com.cynevia.darioandroid.fragments.settings.diabetes.tool;

public class ClinicalDataUtils {

    public static final String KEY_A1C_VALUE = "a1c_value";
    public static final String KEY_A1C_DATE = "a1c_date";

}
