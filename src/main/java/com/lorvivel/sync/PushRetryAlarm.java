/*
 * Per-cycle retry state that AuthenticateManager.schedulePushRequest uses for backoff: the
 * AlarmManager, the current intent and its PendingIntent, and the retry count.
 */
package com.lorvivel.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public final class PushRetryAlarm {
    AlarmManager alarmManager;
    PendingIntent retryPendingIntent;
    Intent retryIntent;
    long retryCount;

    public PushRetryAlarm(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        retryCount = 0;
    }
}
