/*
 * A latitude, longitude, accuracy and time, converted to and from JSON and built from an Android
 * Location. JSON carries the time in seconds and the object keeps it in milliseconds, so fromJson
 * multiplies by 1000 and toJson divides by 1000.
 */
package com.lorvivel.sync;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

final  public class LocationSample extends LocationFix{
    public double longitude = 0.0;
    public double latitude = 0.0;
    public double accuracy = 0.0;
    /**
     * When it is non-zero, toJson writes it instead of lastUpdate.
     */
    public long timestampOverride;

    public LocationSample() {
        super(0.0,0.0,0.0);
    }

    public static LocationSample fromJson(JSONObject jsonObject) {
        LocationSample locationSample = new LocationSample();

        try {
            // A missing lat or lon throws, and the catch leaves the remaining fields at their
            // defaults.
            locationSample.latitude = jsonObject.getDouble("lat");
            locationSample.longitude = jsonObject.getDouble("lon");
            // A missing accuracy gives NaN, which toJson then leaves out.
            locationSample.accuracy = jsonObject.optDouble("accuracy");
            // A JSON timestamp of 42 becomes 42000 ms, and a missing one becomes 0.
            locationSample.lastUpdate = jsonObject.optLong("timestamp") * 1000L;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return locationSample;
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            if(!Double.isNaN(latitude)) {
                object.put("lat", latitude);
            }

            if(!Double.isNaN(longitude)) {
                object.put("lon", longitude);
            }

            if(!Double.isNaN(accuracy)) {
                object.put("accuracy", accuracy);
            }

            // Integer division drops sub-second parts, so 1999 ms is written as 1.
            object.put("timestamp", (timestampOverride != 0L ? timestampOverride : lastUpdate) / 1000L);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public static LocationSample fromLocation(Location location) {
        // A null location gives null rather than an empty sample.
        if(location == null) {
            return null;
        } else {
            LocationSample main = new LocationSample();
            main.latitude = location.getLatitude();
            main.longitude = location.getLongitude();
            main.accuracy = location.getAccuracy();
            main.lastUpdate = location.getTime();
            return main;
        }
    }
}
