/*
 * Builds map image URL templates once at class load; each holds uppercase tokens such as LATITUDE,
 * LONGITUDE, WIDTHxHEIGHT or PHOTO_REFERENCE that callers must replace.
 */
package com.lorvivel.sync;

public final class MapUrls {
    /**
     * Read once at class initialization and appended to every template below.
     */
    public static final String mapsApiKey = ServerConfig.extraParam;
    private static final String staticMapBaseUrl = "https://maps.googleapis.com/maps/api/staticmap?center=LATITUDE,LONGITUDE&size=WIDTHxHEIGHT&zoom=17&key=" + mapsApiKey;
    public static final String staticMapMarkersUrl = (staticMapBaseUrl + "&markers=color:red%7Ccolor:red%7Clabel:%7CLATITUDE,LONGITUDE&");
    public static final String directionsMapUrl = (staticMapBaseUrl + "&maptype=roadmap&markers=color:blue%7Clabel:A%7CSTART_LAT,START_LON&markers=color:green%7Clabel:B%7CEND_LAT,END_LON");
    public static final String placePhotoUrl = ("https://maps.googleapis.com/maps/api/place/photo?maxwidth=REQUEST_WIDTH&photoreference=PHOTO_REFERENCE&sensor=true&key=" + mapsApiKey);
}
