/*
 * Stand-in for Play services Awareness' AwarenessFence (play-services-awareness is not served).
 * A fence evaluates its state from a location fix; LocationFence is the only kind the SDK builds.
 */
package com.google.android.gms.awareness.fence;

import android.location.Location;

public abstract class AwarenessFence {

    /**
     * @param previous the fix before this one, or null
     * @return FenceState.TRUE or FenceState.FALSE for the fix {@code current}
     */
    public abstract int evaluate(Location previous, Location current);
}
