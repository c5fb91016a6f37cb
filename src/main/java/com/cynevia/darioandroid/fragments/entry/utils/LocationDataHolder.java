package com.cynevia.darioandroid.fragments.entry.utils;

import android.text.TextUtils;

/**
 * A place looked up from coordinates: its address line, city and country.
 */
public class LocationDataHolder {

    private final double latitude;
    private final double longitude;
    private String address;
    private String city;
    private String country;

    public LocationDataHolder(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * @return the address line, or city and country when there is none.
     */
    public String getFormattedAddress() {
        if (!TextUtils.isEmpty(address)) {
            return address;
        }
        return TextUtils.isEmpty(city) ? country : TextUtils.isEmpty(country) ? city : city + ", " + country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * @return true when the lookup found neither an address, a city nor a country.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(address) && TextUtils.isEmpty(city) && TextUtils.isEmpty(country);
    }

    @Override
    public String toString() {
        return "LocationDataHolder{" + latitude + "," + longitude + ": " + getFormattedAddress() + "}";
    }
}
