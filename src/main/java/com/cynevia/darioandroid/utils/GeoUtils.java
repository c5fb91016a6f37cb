/*
 * Turns coordinates into a location text for messages: an address reverse-geocoded by the platform
 * Geocoder, followed on a new line by a labelled maps link. getMessageLocationString combines the
 * two and gives up when no address is found, so a message never carries a bare link.
 */
package com.cynevia.darioandroid.utils;

import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.text.TextUtils;

import com.cynevia.darioandroid.Dario;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

public class GeoUtils {

    /**
     * Asks for at most one result and formats it as "<first address line> <locality> <country>.";
     * a null part is appended as the text "null". Returns null on IOException or when no result
     * comes back.
     */
    public static String getAddress(double lat, double lng) {
        String resultAddress = null;
        Geocoder geocoder = new Geocoder(Dario.getInstance(), Locale.getDefault());
        try {
            List<Address> addressList = geocoder.getFromLocation(lat, lng, 1);
            if (addressList != null && !addressList.isEmpty()) {
                Address address = addressList.get(0);
                StringBuilder sb = new StringBuilder();
                // getMaxAddressLineIndex is -1 when the address has no lines, so getAddressLine(0)
                // is read only when a line exists.
                sb.append(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "")
                        .append(" ")
                        .append(address.getLocality())
                        .append(" ")
                        .append(address.getCountryName()).append(".");
                resultAddress = sb.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultAddress;
    }

    /**
     * URL-encodes "lat,lng" as UTF-8, so the comma becomes %2C; 1.5 and -2.25 give q=1.5%2C-2.25.
     * The returned string keeps the "GPS link: " label in front, and the method returns null if
     * anything throws.
     */
    public static String getGoogleMapsLink(double lat, double lng) {
        String result = null;
        try {
            String fullCoordinates = lat + "," + lng;
            String encodedCoordinates = URLEncoder.encode(fullCoordinates, "utf-8");
            Uri uri = Uri.parse("GPS link: http://maps.google.com/?q=" + encodedCoordinates);
            uri = uri.buildUpon().build();
            result = uri.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null without an address; otherwise it returns the address, followed by a newline and
     * the link when one was built.
     */
    public static String getMessageLocationString(double lat, double lng) {
        String location = getAddress(lat, lng);
        if (TextUtils.isEmpty(location)) {
            return null;
        }
        String gpsLink = getGoogleMapsLink(lat, lng);
        if (TextUtils.isEmpty(gpsLink)) {
            return location;
        }
        location += "\n" + gpsLink;
        return location;
    }
}
