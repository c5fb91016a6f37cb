/*
 * Stand-in for Play services Awareness' LocationFence (play-services-awareness is not served):
 * a circle around a point, TRUE on the fix that enters (or leaves) it.
 */
package com.google.android.gms.awareness.fence;

import android.location.Location;

public final class LocationFence extends AwarenessFence {
    private final double latitude;
    private final double longitude;
    private final double radius;
    private final boolean entering;

    private LocationFence(double latitude, double longitude, double radius, boolean entering) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.entering = entering;
    }

    public static AwarenessFence entering(double latitude, double longitude, double radius) {
        return new LocationFence(latitude, longitude, radius, true);
    }

    public static AwarenessFence exiting(double latitude, double longitude, double radius) {
        return new LocationFence(latitude, longitude, radius, false);
    }

    private boolean inside(Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), distance);
        return distance[0] <= radius;
    }

    @Override
    public int evaluate(Location previous, Location current) {
        boolean wasInside = previous != null && inside(previous);
        boolean isInside = inside(current);
        boolean crossed = previous != null && wasInside != isInside;
        return crossed && isInside == entering ? FenceState.TRUE : FenceState.FALSE;
    }
}
