/*
 * Reacts to the charger being plugged in or unplugged. A connect asks DataCollectionUtils for a
 * sync with source PowerConnected, and a disconnect notifies ContextWakeup. Both then report the
 * new state to Tracker before the intent is passed to the base receiver.
 */
package com.lorvivel.core.data.collectors.receivers;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.sync.ContextWakeup;
import com.lorvivel.sync.DataCollectionUtils;
import com.lorvivel.sync.Tracker;

/**
 * Class for receiving Power broadcasts
 */

public class PowerBroadcastReceiver extends BaseBroadcastReceiver {
    @Override
    protected final String[] getActions() {
        return new String[]{"android.intent.action.ACTION_POWER_CONNECTED", "android.intent.action.ACTION_POWER_DISCONNECTED"};
    }

    @Override
    protected final void handleBroadcast(Context context, Intent intent) {
        // The action is compared case-insensitively, and anything other than the connect string
        // counts as a disconnect, including a null action, since equalsIgnoreCase(null) is false.
        boolean isPowerConnected = "android.intent.action.ACTION_POWER_CONNECTED".equalsIgnoreCase(intent.getAction());
        if (isPowerConnected) {
            DataCollectionUtils.syncWithServerIfNecessary(context.getApplicationContext(), false, SyncSource.PowerConnected, null);
        }

        if(!isPowerConnected) {
            ContextWakeup.getInstance().onChargerDetached(context);
        }

        Tracker.getInstance(context.getApplicationContext()).updateChargerChannelData(isPowerConnected);
        super.handleBroadcast(context, intent);
    }
}
