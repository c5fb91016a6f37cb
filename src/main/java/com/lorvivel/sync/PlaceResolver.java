/*
 * Turns a place input into a Node entity. It takes the given coordinates directly, or looks up
 * place details by id and waits for the asynchronous answer. resolveNode blocks its caller for up
 * to 10 seconds, and the GooglePlace object serves both as the result holder and as the monitor
 * the callback notifies.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

public final class PlaceResolver {
    /**
     * Distance in meters between the start and end lat/lon pairs; distanceBetween writes it
     * to the first array slot.
     */
    public static float distanceMeters(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
        float[] results = new float[1];
        Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, results);
        return results[0];
    }

    public static Node resolveNode(Context context, PlaceInput placeInput) {
        final GooglePlace googlePlace = new GooglePlace();
        // NaN means no coordinates yet. It stays NaN if the lookup returns null details or never
        // answers, and then resolveNode returns null.
        googlePlace.lat = Double.NaN;
        if (TextUtils.isEmpty(placeInput.placeId)) {
            googlePlace.lat = placeInput.latitude;
            googlePlace.lon = placeInput.longitude;
            googlePlace.formattedAddress = placeInput.address;
            // No thread is waiting at this point, so this notify wakes nobody; the NaN check
            // before the wait covers this path.
            synchronized (googlePlace) {
                googlePlace.notifyAll();
            }
        } else {
            // The callback can arrive before or after the wait below. If it comes first, lat is
            // already set and the wait is skipped.
            PlacesProvider.getInstance(context).fetchPlaceDetails(placeInput.placeId, new PlacesProvider.PlaceDetailsCallback() {
                @Override
                public final void onPlaceDetailsFound(GooglePlace details) {
                    if (details != null) {
                        googlePlace.lat = details.lat;
                        googlePlace.lon = details.lon;
                        googlePlace.googleId = details.googleId;
                        googlePlace.name = details.name;
                        googlePlace.formattedAddress = details.formattedAddress;
                    }
                    synchronized (googlePlace) {
                        googlePlace.notifyAll();
                    }
                }
            });
        }
        synchronized (googlePlace) {
            try {
                // Waits for the details lookup unless the coordinates are already known.
                if (Double.isNaN(googlePlace.lat)) {
                    googlePlace.wait(10000);
                }
            } catch (InterruptedException unused) {
            }
        }
        // An interrupt ends the wait just like the timeout does, and the result depends only on
        // whether lat was filled in.
        return Double.isNaN(googlePlace.lat) ? null : BroadcastHelper.toPlaceEntity(googlePlace, false);
    }
}
