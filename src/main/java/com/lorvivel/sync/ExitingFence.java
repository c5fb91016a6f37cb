package com.lorvivel.sync;

import com.google.android.gms.awareness.fence.LocationFence;
import com.lorvivel.android.geofence.LorvivelFence;

/**
 *
 * Lorvivel exiting fence
 *
 * A device is "exiting" a certain geofenced area
 */
public final class ExitingFence extends LorvivelFence {

    public ExitingFence(final Node node) {
        super(node);
        fenceType = LorvivelFenceType.EXITING;
        // The key joins id and fenceType, so exiting and entering fences on the same id get separate stored
        // entries.
        fenceKey = id + "_" + fenceType;
        // The third argument is the radius in meters.
        awarenessFence = LocationFence.exiting(latitude, longitude, 50.0);
    }
}
