/*
 * Static helpers read and write typed values in one app-private SharedPreferences file named by
 * PREFERENCES_FILE, and every call reopens it through getDefaultModeSharedPreferences. Readers
 * return null, 0 or 0L when a key is absent, so a stored zero cannot be told apart from a missing
 * key. The String, float, int and long writers queue their change with apply() and return before
 * it reaches disk. The boolean writer uses commit(), which writes synchronously on the calling
 * thread. The VAR_ constants are key names for callers, and nothing here checks that a key is
 * always used with the same type.
 */
package com.cynevia.darioandroid.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferencesUtils {
	public static final String PREFERENCES_FILE = "DarioDefaultPreferences";

	public static final String VAR_LAST_MEASURE_RESULT_MMOL = "lastMeasureResult";
	public static final String VAR_LAST_MEASURE_BG_RANGE_STATUS = "lastMeasureResultRangeStatus";
	public static final String VAR_LAST_MEASURE_MEAL_REFERENCE = "lastMeasureMealReference";
	public static final String VAR_LAST_MEASURE_TIME = "lastMeasureTime";
	public static final String VAR_LAST_INSIGHTS_POPUP_SHOWN = "lastInsightsPopupShown";
	public static final String VAR_IS_SUGAR_PROFILES_SET = "SugarProfilesRemindersWasSet";
	public static final String VAR_LOCALIZATION_TEST_MODE = "localizationTestMode";

	/**
	 * Throwing here blocks instantiation even through reflection, so the class is used only
	 * through its static methods.
	 */
	private PreferencesUtils() {
		throw new AssertionError();
	}

	public static String getSharedPreferences(Context context, String key) {
		// Callers must handle null, which is what a key that was never written returns.
		return getDefaultModeSharedPreferences(context).getString(key, null);
	}

	public static int getSharedPreferencesInt(Context context, String key) {
		return getDefaultModeSharedPreferences(context).getInt(key, 0);
	}

	public static long getSharedPreferencesLong(Context context, String key) {
		return getDefaultModeSharedPreferences(context).getLong(key, 0);
	}

	public static void setSharedPreference(Context context, String key, String value) {
		SharedPreferences.Editor editor = getDefaultModeSharedPreferences(context).edit();
		editor.putString(key, value).apply();
	}

	public static void setSharedPreference(Context context, String key, float value) {
		SharedPreferences.Editor editor = getDefaultModeSharedPreferences(context).edit();
		editor.putFloat(key, value).apply();
	}

	public static void setSharedPreference(Context context, String key, int value) {
		SharedPreferences.Editor editor = getDefaultModeSharedPreferences(context).edit();
		editor.putInt(key, value).apply();
	}

	public static void setSharedPreference(Context context, String key, long value) {
		SharedPreferences.Editor editor = getDefaultModeSharedPreferences(context).edit();
		editor.putLong(key, value).apply();
	}

	public static void setSharedPreference(Context context, String key, boolean value) {
		// commit() blocks until the write finishes and returns whether it succeeded, but that
		// result is dropped here.
		getDefaultModeSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

	//==============================================================================================
	// Private methods
	//==============================================================================================
	private static SharedPreferences getDefaultModeSharedPreferences(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app.
		return context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
	}
}
