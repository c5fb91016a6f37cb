/*
 * Decides whether a throttled sync should send now. When it should not, the command is usually
 * stored as pending. isDueForSend checks a preference flag, then the time since the last sync,
 * then the power and router state.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public abstract class ThrottledSyncCommand extends ServiceCommand {

	public ThrottledSyncCommand(Context context, Intent intent) {
		super(context, intent);
	}

    public ThrottledSyncCommand(Context context, JSONObject json) {
        super(context, json);
    }

	protected final boolean isDueForSend(long lastSyncTime) {
        // When the preference is off, the result is false and nothing is stored as pending.
        if (!LorvivelPreferences.getInstance(context).shouldSendBackgroundLogForce()) {
            return false;
        }

		long lastSentTimeGap = System.currentTimeMillis() - lastSyncTime;

		// 8 hours
		if (lastSentTimeGap >= 28800000L) {
			return true;
		}

		// 3 hours
		if (lastSentTimeGap < 10800000L) {
            String message = getClass().getSimpleName() + " - Not sending file : it was sent in the last 3 hours";
			addToPendingCommands(message);
            return false;
        }

        if (!DeviceNetworkUtils.isPluggedIn(context)) {
            String message = getClass().getSimpleName() + " - Not sending sensors : not connected to power";
            addToPendingCommands(message);
            return false;
        }

        if (!DeviceNetworkUtils.isConnectedToRouter(context)) {
            String message = getClass().getSimpleName() + " - Not sending log : no wifi connection";
            addToPendingCommands(message);
            return false;
        }

		return true;
	}
}
