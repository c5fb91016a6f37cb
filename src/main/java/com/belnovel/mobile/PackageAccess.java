package com.belnovel.mobile;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The features the licence of the host application grants. Nothing is granted until the cloud's
 * licence service answers with the granted features.
 */
public final class PackageAccess {

    public enum Feature {
        BLE
    }

    private static final Set<Feature> granted = Collections.synchronizedSet(EnumSet.noneOf(Feature.class));

    private PackageAccess() {
    }

    public static boolean hasAccess(Feature feature) {
        return granted.contains(feature);
    }

    public static void throwAccessException(Feature feature) {
        throw new SecurityException("The licence does not grant the feature " + feature);
    }

    /**
     * Asks GET {apiUrl}licence?package=... in the background. A 200 answer lists the granted
     * feature names under "features"; any other answer or failure grants nothing.
     */
    static void requestLicence(final String apiUrl, final String packageName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl + "licence?package="
                            + URLEncoder.encode(packageName, "UTF-8")).openConnection();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        try (InputStream in = connection.getInputStream()) {
                            JSONArray features = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next())
                                    .getJSONArray("features");
                            for (int i = 0; i < features.length(); i++) {
                                granted.add(Feature.valueOf(features.getString(i)));
                            }
                        }
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    android.util.Log.w("Belnovel", "Licence request failed: " + e);
                }
            }
        }, "belnovel-licence").start();
    }
}
