/*
 * Loads every sugar profile from the database on the IntentService worker thread and either
 * schedules or clears their reminders, depending on a boolean extra. toggleSugarProfileReminders
 * is the static entry point that builds that intent and starts the service.
 */
package com.cynevia.darioandroid;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventSugarProfile;
import com.cynevia.darioandroid.utils.ReminderUtils;

import java.util.ArrayList;

public class RemindersSetterService extends IntentService {
    public static final String INTENT_ACTION = "com.cynevia.darioandroid.toggleSugarProfileReminders";
    public static final String EXTRA_IS_ACTIVATE = "isactivate";

    public RemindersSetterService() {
        // The worker thread is named after ReminderReceiver's class; the name only labels the
        // thread.
        super(ReminderReceiver.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DBAdapter db = DBAdapter.getInstance(Dario.getInstance());
        // Without a database instance the intent is dropped and reminders stay as they were.
        if(db != null) {
            ArrayList<DarioEventSugarProfile> profiles = db.getSugarProfiles();
            // A missing extra reads as false, so the profiles' reminders are cleared.
            boolean isactivate = intent.getBooleanExtra(EXTRA_IS_ACTIVATE, false);
            if(isactivate) {
                // The application context is cast to Dario, so it throws ClassCastException if the
                // application class is anything else.
                ReminderUtils.setSugarProfileReminders((Dario) getApplicationContext(), profiles);
            }
            else {
                ReminderUtils.clearSugarProfileReminders((Dario) getApplicationContext(), profiles);
            }
        }
    }

    public static void toggleSugarProfileReminders(Context context, boolean isActivate) {
        Intent mServiceIntent = new Intent(context, RemindersSetterService.class);
        mServiceIntent.setAction(INTENT_ACTION);
        mServiceIntent.putExtra(EXTRA_IS_ACTIVATE, isActivate);
        context.startService(mServiceIntent);
    }
}
