package com.lorvivel.sync;

import android.content.Context;

import com.lorvivel.android.utils.Logger;

/**
 * Handles the crossing of a registered geofence.
 */
public final class GeofenceManager {

    /**
     * Records one crossing of a location node's fence, at the time the fence last changed, in the
     * geofencing table that the channels sync uploads.
     */
    public static final class LocationEventTracker extends Thread {
        private final Context context;
        private final NodeLocation location;
        private final long timestamp;

        public LocationEventTracker(Context context, NodeLocation location, long timestamp) {
            this.context = context;
            this.location = location;
            this.timestamp = timestamp;
        }

        @Override
        public void run() {
            GeofencingTableHandler.InstanceHolder.getInstance().insertGeofence(context, location, timestamp);
            Logger.log(context, Logger.Level.INFO, Logger.Category.DEFAULT, Logger.Type.LOCATION, "GeofenceManager",
                    "LocationEventTracker", (location.isEntrance == 1 ? "entered " : "exited ") + location.nodeId);
        }
    }
}
