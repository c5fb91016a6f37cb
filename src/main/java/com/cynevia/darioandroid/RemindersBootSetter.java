/*
 * Turns sugar profile reminders on for whatever broadcast it receives, without checking the
 * intent's action.
 */
package com.cynevia.darioandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RemindersBootSetter extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        RemindersSetterService.toggleSugarProfileReminders(context, true);
    }
}
