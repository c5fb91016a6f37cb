/*
 * Passes a running-mode flag to RunningModeService.startRunningMode when a RUNNING_MODE broadcast
 * arrives, reading the flag from an intent nested in the RUNNING_MODE_INTENT extra.
 */
package com.lorvivel.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvivel.android.service.RunningModeService;

public class RunningModeBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {
            String action = intent.getAction();
            if ("com.lorvivel.ACTION_RUNNING_MODE".equals(action)) {

                final Intent runningModeIntent = intent.getParcelableExtra("RUNNING_MODE_INTENT");
                // The flag is applied only when the nested intent carries it; otherwise nothing
                // happens.
                if (runningModeIntent.hasExtra("com.lorvivel.EXTRA_RUNNING_MODE")) {
                    RunningModeService.startRunningMode(context, runningModeIntent.getBooleanExtra("com.lorvivel.EXTRA_RUNNING_MODE", false));
                }
            }
        }
    }
}
