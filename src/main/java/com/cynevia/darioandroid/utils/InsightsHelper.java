/*
 * Keeps the insights reminder flag in two places: an in-memory value on the Dario application
 * object and a static-data record under the key iprr. Setting the flag updates memory at once and
 * writes the record in a background task. readInsightsReminderState loads memory from that record.
 */
package com.cynevia.darioandroid.utils;

import android.os.AsyncTask;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;

public final class InsightsHelper {

    private InsightsHelper() {
    }

    public static boolean isInsightsReminderEnabled() {
        return Dario.getInstance().isInsightsReminderEnabled();
    }

    public static void setInsightsReminderEnabled(boolean enabled) {
        updateInsightsReminderState(enabled);
        saveInsightsReminderState(enabled);
    }

    public static void readInsightsReminderState(DBAdapter dbAdapter) {
        if (dbAdapter == null) return;
        DarioEventStaticDataChange event = dbAdapter.getStaticData("iprr");
        // Only a value equal to Long 1 enables the reminder; a missing record, another number or a
        // non-Long value leaves it disabled.
        updateInsightsReminderState(event != null && Long.valueOf(1).equals(event.getValue()));
    }

    private static void updateInsightsReminderState(boolean enabled) {
        Dario.getInstance().setInsightsReminderEnabled(enabled);
    }

    private static void saveInsightsReminderState(final boolean enabled) {
        new AsyncTask<Boolean, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Boolean... params) {
                try {
                    DBAdapter dbAdapter = DBAdapter.getInstance(Dario.getInstance().getApplicationContext());
                    DarioEventStaticDataChange event = dbAdapter.getStaticData("iprr");
                    // Stores 1 or 0. Any exception, such as a missing iprr record, ends the task
                    // with false and leaves the in-memory flag as already set.
                    event.setValue(params[0] ? 1 : 0);
                    dbAdapter.setStaticData(event);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }.execute(enabled);
    }

}
