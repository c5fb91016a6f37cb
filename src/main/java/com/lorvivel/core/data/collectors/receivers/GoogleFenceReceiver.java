package com.lorvivel.core.data.collectors.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.awareness.fence.FenceState;
import com.lorvivel.sync.GeofenceManager;
import com.lorvivel.sync.NodeLocation;

/**
 * When a fence turns TRUE, starts location event tracking for the location stored under that fence
 * key.
 */
public class GoogleFenceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        FenceState state = FenceState.extract(intent);

        long time = state.getLastFenceUpdateTimeMillis();
        String key = state.getFenceKey();
        // An empty key, or any state other than TRUE, is ignored.
        if (!TextUtils.isEmpty(key)) {
            if (state.getCurrentState() == FenceState.TRUE) {
                Context c = context.getApplicationContext();
                if (c != null) {
                    String jGeoFence =
                            c.getSharedPreferences("com_lorvivel_fence_prefs", Context.MODE_PRIVATE).getString(key, "");
                    NodeLocation loc = NodeLocation.fromJson(jGeoFence);
                    if (loc != null && c != null) {
                        // The fence's last update time is passed on, not the time of receipt.
                        new GeofenceManager.LocationEventTracker(c, loc, time).start();
                    }
                }
            }
        }
    }
}
