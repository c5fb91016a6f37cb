/*
 * Turns latitude and longitude into readable place data with the platform Geocoder, either as a
 * blocking call or on AsyncTask's thread pool with the result handed to a ResultCallback on the
 * main thread. getAddress and decodePlace do the lookup, and the two async methods wrap them. Each
 * async method stores its running task in the shared task field so that cancelTasks can stop it.
 * Only the most recently started task is kept, so an earlier task that is still running cannot be
 * cancelled through this object.
 */
package com.cynevia.darioandroid.fragments.entry.utils;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.cynevia.darioandroid.Dario;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public  class GeoUtil {
    public static final String TAG = "Geo";

    /**
     * Last started lookup task; set by each async method and cleared when it finishes or is
     * cancelled.
     */
    private AsyncTask task;

    /**
     * Blocking lookup, so callers must stay off the main thread; asks for at most one match,
     * returns its first address line and throws IOException when nothing is found.
     */
    public String getAddress(double lat, double lng) throws IOException {
        Geocoder geocoder = new Geocoder(Dario.getInstance(), Locale.ENGLISH);
        List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
        if (addresses == null || addresses.isEmpty()) {
            throw new IOException("No address found");
        }
        Address address = addresses.get(0);
        return address.getAddressLine(0);
    }

    public void getAddressAsync(double lat, double lng, final ResultCallback<String> callback) {
        task = new AsyncTask<Double, Void, String>(){

            @Override
            protected String doInBackground(Double... params) {
                // This method is run on background thread.
                try {
                    return getAddress(params[0], params[1]);
                } catch (IOException e) {
                    e.printStackTrace();
                    // The failure text reaches the callback as an ordinary String, the same way a
                    // real address does.
                    return "Not found";
                }
            }

            @Override
            protected void onPostExecute(String s) {
                callback.onResult(s);
                task = null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lat, lng);
    }

    /**
     * Blocking; returns null when the lookup fails or finds no match. The city falls back through
     * locality, sub-admin area, feature name and admin area, taking the first non-empty one, and
     * may still end up empty.
     */
    public LocationDataHolder decodePlace(double lat, double lng) {
        LocationDataHolder holder = new LocationDataHolder(lat, lng);
        Geocoder geocoder = new Geocoder(Dario.getInstance(), Locale.ENGLISH);
        List<Address> addresses;
        try {
            addresses = geocoder.getFromLocation(lat, lng, 1);
        } catch (IOException e) {
            return null;
        }
        if ((addresses != null) && !addresses.isEmpty()) {
            Address address = addresses.get(0);

            Log.d(TAG, "address: " + address);
            String country = address.getCountryName();
            String place = address.getAddressLine(0);
            String district = address.getLocality();

            Log.d(TAG, "locality: " + district);

            if (TextUtils.isEmpty(district)) {
                district = address.getSubAdminArea();
                Log.d(TAG, "subAdminArea: " + district);
            }
            if (TextUtils.isEmpty(district)) {
                district = address.getFeatureName();
                Log.d(TAG, "featureName: " + district);
            }
            if (TextUtils.isEmpty(district)) {
                district = address.getAdminArea();
                Log.d(TAG, "adminArea: " + district);
            }

            holder.setAddress(place);
            holder.setCountry(country);
            holder.setCity(district);
        } else {return null;}
        return holder;
    }

    public void decodePlaceAsync(double lat, double lng, final ResultCallback<LocationDataHolder> callback) {
        task = new AsyncTask<Double, Void, LocationDataHolder>() {

            @Override
            protected LocationDataHolder doInBackground(Double... params) {
                // This method is run on background thread.
                return decodePlace(params[0], params[1]);
            }

            @Override
            protected void onPostExecute(LocationDataHolder holder) {
                // Cleared before the callback runs, so a callback that starts a new lookup keeps
                // its own task. A null callback is allowed here.
                task = null;
                if (callback != null)
                    callback.onResult(holder);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lat, lng);
    }

    public void cancelTasks() {
        Log.d(TAG, "cancel Tasks");
        if (task != null) {
            // Passing true interrupts the background thread; a cancelled AsyncTask does not run
            // onPostExecute, so the callback is not called.
            task.cancel(true);
            task = null;
        }
    }
}
