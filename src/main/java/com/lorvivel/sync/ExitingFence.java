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

    public ExitingFence(final DeviceInfo deviceInfo) {
        super(deviceInfo);
        g = LorvivelFenceType.EXITING;
        // The key joins e and g, so exiting and entering fences on the same e get separate stored
        // entries.
        f = e + "_" + g;
        // The third argument is the radius in meters.
        d = LocationFence.exiting(a, b, 50.0);
    }
}
