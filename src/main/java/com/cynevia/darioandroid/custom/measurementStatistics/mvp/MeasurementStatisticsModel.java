/*
 * Persists the selected statistics page position in the app's private preferences file, tied to
 * login state. Writes happen only while a user is logged in, and a read while logged out wipes any
 * stored position and returns the caller's default. All three methods are synchronized on the
 * instance, so a save cannot interleave with a load or an erase.
 */
package com.cynevia.darioandroid.custom.measurementStatistics.mvp;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynevia.darioandroid.user.activation.UserStateHolder;

public class MeasurementStatisticsModel implements InterfaceStatisticsMvp.StatisticsModelOps {
    private static final String PREF_FILE_NAME = "DarioDefaultPreferences";

    private static final String MEASUREMENT_STAT_VIEW_INDEX_PREF = "MEASUREMENT_STAT_VIEW_INDEX_PREF";

    private final UserStateHolder mUserStateManager;
    private final Context mAppcontext;

    public MeasurementStatisticsModel(Context appContext, UserStateHolder userStateHolder) {
        mAppcontext = appContext;
        mUserStateManager = userStateHolder;

    }

    @Override
    public synchronized void saveTimeBasedStatisticsPosition(int position) {
        if (mUserStateManager.isUserLoggedIn()) {
            // apply() updates the in-memory preferences at once and writes them to disk in the
            // background.
            mAppcontext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit().
                    putInt(MEASUREMENT_STAT_VIEW_INDEX_PREF, position).apply();
        }
    }

    @Override
    public synchronized int loadTimeBasedStatisticsPosition(int defValue) {
        // Example: when logged out, loadTimeBasedStatisticsPosition(0) removes the stored key and
        // returns 0, so the next logged-in session starts from the default.
        if (!mUserStateManager.isUserLoggedIn()) {
            eraseSavedITimeBasedStatisticsPosition();
            return defValue;
        }

        SharedPreferences prefs = mAppcontext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(MEASUREMENT_STAT_VIEW_INDEX_PREF, defValue);
    }

    @Override
    public synchronized void eraseSavedITimeBasedStatisticsPosition() {
        if (mAppcontext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).contains(MEASUREMENT_STAT_VIEW_INDEX_PREF)) {
            mAppcontext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit().
                    remove(MEASUREMENT_STAT_VIEW_INDEX_PREF).apply();
        }
    }
}
