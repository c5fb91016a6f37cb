/*
 * Stand-in for com.placer.client.Placer (Placer location SDK, not served by any registry). A plain
 * stand-in, no location server: it keeps the activation key, the active flag and the user id in
 * the app's shared preferences, so activation outlives the process as the SDK's does.
 */
package com.placer.client;

import android.content.Context;
import android.content.SharedPreferences;

public final class Placer {

    private static final String PREFS = "placer_client";
    private static String userId;

    private Placer() {
    }

    public static void activateWithKey(Context context, String key) {
        prefs(context).edit().putString("key", key).putBoolean("active", true).apply();
    }

    public static boolean isActive(Context context) {
        return prefs(context).getBoolean("active", false);
    }

    public static void deactivate(Context context) {
        prefs(context).edit().putBoolean("active", false).apply();
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
