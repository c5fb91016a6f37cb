package com.cynevia.darioandroid.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static accessors for one private preferences file that holds every key below.
 */
public final class PreferencesUtils {
	public static final String PREFERENCES_FILE = "DarioDefaultPreferences";

	public static final String VAR_LAST_MEASURE_RESULT_MMOL = "lastMeasureResult";
	public static final String VAR_LAST_MEASURE_BG_RANGE_STATUS = "lastMeasureResultRangeStatus";
	public static final String VAR_LAST_MEASURE_MEAL_REFERENCE = "lastMeasureMealReference";
	public static final String VAR_LAST_MEASURE_TIME = "lastMeasureTime";
	public static final String VAR_LAST_INSIGHTS_POPUP_SHOWN = "lastInsightsPopupShown";
	public static final String VAR_IS_SUGAR_PROFILES_SET = "SugarProfilesRemindersWasSet";
	public static final String VAR_LOCALIZATION_TEST_MODE = "localizationTestMode";

	private PreferencesUtils() {
		throw new AssertionError();
	}

	public static String getSharedPreferences(Context context, String var) {
		// A missing key reads as null.
		return getDefaultModeSharedPreferences(context).getString(var, null);
	}

	public static int getSharedPreferencesInt(Context context, String var) {
		// A missing key reads as 0, the same as a stored 0.
		return getDefaultModeSharedPreferences(context).getInt(var, 0);
	}

	public static long getSharedPreferencesLong(Context context, String var) {
		return getDefaultModeSharedPreferences(context).getLong(var, 0);
	}

	public static void setSharedPreference(Context context, String var, String value) {
		SharedPreferences.Editor editor = getDefaultModeSharedPreferences(context).edit();
		// apply() updates memory at once and writes to disk in the background, so this returns
		// before the write finishes.
		editor.putString(var, value).apply();
	}

	public static void setSharedPreference(Context context, String var, float value) {
		SharedPreferences.Editor editor = getDefaultModeSharedPreferences(context).edit();
		editor.putFloat(var, value).apply();
	}

	public static void setSharedPreference(Context context, String var, int value) {
		SharedPreferences.Editor editor = getDefaultModeSharedPreferences(context).edit();
		editor.putInt(var, value).apply();
	}

	public static void setSharedPreference(Context context, String var, long value) {
		SharedPreferences.Editor editor = getDefaultModeSharedPreferences(context).edit();
		editor.putLong(var, value).apply();
	}

	public static void setSharedPreference(Context context, String var, boolean value) {
		// commit() writes to disk synchronously and blocks the caller, unlike the other setters.
		getDefaultModeSharedPreferences(context).edit().putBoolean(var, value).commit();
	}

	//==============================================================================================
	// Private methods
	//==============================================================================================
	private static SharedPreferences getDefaultModeSharedPreferences(Context context) {
		// MODE_PRIVATE limits the file to this app's user id.
		return context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
	}
}
