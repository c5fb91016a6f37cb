/*
 * Runs on each connectivity broadcast and, once the application reports a database name, sends a
 * sync-scenario change notification through the app's notification manager carrying its event log
 * synchronizer, so listeners can react to the new network state.
 */
package com.cynevia.darioandroid.communication.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.notifications.sync.DarioNotificationSyncChangeScenario;

public class ConnectivityChangeBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Dario dario = (Dario) context.getApplicationContext();
        if (dario != null && dario.getDBName() != null) {
            Dario.getNotificationManager().broadcast(new DarioNotificationSyncChangeScenario(dario.getEventLogSynchronizer()));
        }
    }

}
