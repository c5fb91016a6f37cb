/*
 * Adds location data to a measurement event: latitude, longitude and address are written on top of
 * the measurement JSON, each only when it is set.
 */
package com.cynevia.darioandroid.database.event;

import com.google.gson.JsonObject;

public class DarioEventTransaction extends DarioEventMeasurement {

    private Double mLatitude;
    private Double mLongitude;
    private String mAddress;

    @Override
    public JsonObject toJson(Long lastSyncDate) {
        JsonObject json = super.toJson(lastSyncDate);
        if (mLatitude != null) {
            // Coordinates are written as decimal strings rather than JSON numbers, e.g. 32.5
            // becomes "32.5".
            json.addProperty("lat", Double.toString(mLatitude));
        }
        if (mLongitude != null) {
            json.addProperty("lon", Double.toString(mLongitude));
        }
        if (mAddress != null) {
            json.addProperty("addr", mAddress);
        }
        return json;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(Double mLongitude) {
        this.mLongitude = mLongitude;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(Double mLatitude) {
        this.mLatitude = mLatitude;
    }
}
