/*
 * Runs one geofence insert through GeofencingTableHandler on its own thread when started, passing
 * the NodeLocation and the receive time.
 */
package com.lorvivel.sync;

import android.content.Context;

public final class GeofenceInsertThread extends Thread {
    final NodeLocation nodeLocation;
    final long timestampMillis;
    final Context context;

    public GeofenceInsertThread(Context context, NodeLocation nodeLocation, long timestampReceivedMillis) {
        this.context = context;
        this.nodeLocation = nodeLocation;
        this.timestampMillis = timestampReceivedMillis;
    }

    @Override
    public final void run() {
        // Truncates to seconds: 5999 ms becomes 5.
        GeofencingTableHandler.InstanceHolder.getInstance().insertGeofence(context.getApplicationContext(), nodeLocation, timestampMillis / 1000L);
    }
}
