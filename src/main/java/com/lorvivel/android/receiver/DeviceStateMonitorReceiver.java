/*
 * Repackages each broadcast as a LOG_DEVICE_STATE intent for ForegroundService, carrying all
 * original extras plus the original action, and separately notifies ContextWakeup when airplane
 * mode is switched off.
 */
package com.lorvivel.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.lorvivel.core.data.foreground.ForegroundService;
import com.lorvivel.sync.BroadcastHelper;
import com.lorvivel.sync.ContextWakeup;
import com.lorvivel.sync.DeviceNetworkUtils;

/**
 * Forwards device state broadcasts to the foreground service while a user is logged in.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class DeviceStateMonitorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Context applicationContext = context.getApplicationContext();

        if (BroadcastHelper.hasActiveSession(applicationContext)) {

            Intent foregroundIntent = new Intent(applicationContext, ForegroundService.class);
            foregroundIntent.setAction("com.lorvivel.LOG_DEVICE_STATE");
            foregroundIntent.putExtras(intent);
            // The original action is copied into an extra because the forwarded intent's own
            // action is replaced by LOG_DEVICE_STATE.
            foregroundIntent.putExtra("com.lorvivel.EXTRA_ACTION_NAME", intent.getAction());

            // The service start is skipped when isOreoAndTargetO is true; the airplane-mode check
            // below runs either way.
            if (!DeviceNetworkUtils.isOreoAndTargetO(context)) {
                applicationContext.startService(foregroundIntent);
            }

            if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())
                    && !intent.getBooleanExtra("state", false)) {
                ContextWakeup.getInstance().onAirplaneModeOff(context);
            }

        }
    }
}
