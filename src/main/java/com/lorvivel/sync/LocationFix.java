package com.lorvivel.sync;

public class LocationFix {
    public long lastUpdate;
    private boolean active;
    private Double accuracy;
    private Double longitude;
    private Double latitude;

    /**
     * A new fix starts inactive with lastUpdate 0. The boxed coordinates may be null.
     */
    public LocationFix(Double latitude, Double longitude, Double accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.lastUpdate = 0L;
        this.active = false;
    }
}
