/*
 * Stores the GCM registration id in the private "GCM_PREFS" preferences with the app versionCode
 * it was saved under, and separately records the id last synced with the server. register and
 * updateRegistrationId first get an id from memory, from storage or from a background GCM
 * registration. They compare it case-insensitively with the synced id, and on a difference they
 * save it and send the broadcast. A stored id counts only while the installed versionCode matches
 * the saved one, so after an app update register asks GCM for a fresh id. saveSyncedRegistrationId
 * is the separate step that records which id the server holds.
 */
package com.lorvivel.sync;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lorvivel.android.receiver.LorvivelReceiver;

import java.io.IOException;

/**
 * Keeps the GCM registration id in "GCM_PREFS" and broadcasts it to LorvivelReceiver when it differs
 * from the id last synced with the server.
 */
public class GcmRegistrar {
    /**
     * Shared across calls and written from the AsyncTask's background thread. An empty value is
     * treated the same as no id.
     */
    public String registrationId;
    /**
     * Must be set before register, because the background registration is skipped when it is null.
     */
    public GoogleCloudMessaging gcm;

    /**
     * Takes the in-memory id first, then the stored id. If both are empty, it registers in the
     * background with senderId. Without Play Services nothing happens.
     */
    @Deprecated
    public final void register(Activity activity, String senderId) {
        boolean checkPlayServices = checkPlayServices(activity);
        String loadSyncedRegistrationId;
        if (checkPlayServices) {
            String loadRegistrationId;
            if (TextUtils.isEmpty(this.registrationId)) {
                loadRegistrationId = loadRegistrationId(activity);
            } else {
                loadRegistrationId = this.registrationId;
            }
            this.registrationId = loadRegistrationId;
            if (TextUtils.isEmpty(this.registrationId)) {
                final Context applicationContext = activity.getApplicationContext();
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected final Void doInBackground(Void... voids) {
                        // When gcm is null or register throws, registrationId stays empty and
                        // onPostExecute returns without saving or broadcasting.
                        if (gcm != null) {
                            try {
                                registrationId = gcm.register(senderId);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        return null;
                    }

                    @Override
                    protected final void onPostExecute(Void result) {
                        if (TextUtils.isEmpty(registrationId)) {
                            return;
                        }
                        // A freshly registered id is broadcast and saved without being compared to
                        // the synced id.
                        broadcastRegistrationId(applicationContext);
                        saveRegistrationId(applicationContext, registrationId);
                    }
                }.execute(new Void[]{null, null, null});
                return;
            }
            loadSyncedRegistrationId = loadSyncedRegistrationId(activity);
            // A missing synced id, or one that differs ignoring case, counts as a change. An equal
            // id leaves storage untouched and sends nothing.
            if (TextUtils.isEmpty(loadSyncedRegistrationId) || !this.registrationId.equalsIgnoreCase(loadSyncedRegistrationId)) {
                saveRegistrationId(activity, this.registrationId);
                broadcastRegistrationId(activity);
                return;
            }
            return;
        }
        getClass().getSimpleName();
    }

    /**
     * A null or empty registrationId clears the id and returns. Otherwise it saves and broadcasts
     * if it differs from the last synced id.
     */
    public final void updateRegistrationId(Context context, String registrationId) {
        // The field is overwritten before the emptiness check, so an empty argument also leaves
        // the in-memory id empty.
        this.registrationId = registrationId;
        String loadRegistrationId;
        if (TextUtils.isEmpty(this.registrationId)) {
            getClass().getSimpleName();
            return;
        }
        if (TextUtils.isEmpty(this.registrationId)) {
            loadRegistrationId = loadRegistrationId(context);
        } else {
            loadRegistrationId = this.registrationId;
        }
        this.registrationId = loadRegistrationId;
        // The same variable is reused here to hold the synced id.
        loadRegistrationId = loadSyncedRegistrationId(context);
        if (TextUtils.isEmpty(loadRegistrationId) || !this.registrationId.equalsIgnoreCase(loadRegistrationId)) {
            saveRegistrationId(context, this.registrationId);
            broadcastRegistrationId(context);
        }
    }

    /**
     * Records the id the server now holds, which later comparisons in register and
     * updateRegistrationId use. commit writes synchronously.
     */
    public static void saveSyncedRegistrationId(Context context, String registrationId) {
        SharedPreferences.Editor edit = context.getSharedPreferences("GCM_PREFS", Context.MODE_PRIVATE).edit();
        edit.putString("PROPERTY_LAST_REGISTRATION_ID_SYNCED_WITH_SERVER", registrationId);
        edit.commit();
    }

    private static String loadSyncedRegistrationId(Context context) {
        return context.getSharedPreferences("GCM_PREFS", Context.MODE_PRIVATE).getString("PROPERTY_LAST_REGISTRATION_ID_SYNCED_WITH_SERVER", null);
    }

    /**
     * Returns "" when nothing is stored or the stored versionCode differs from the installed one,
     * for example saved under 5 and running 6. The MIN_VALUE default cannot match a positive
     * versionCode, so a missing version also gives "".
     */
    private String loadRegistrationId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("GCM_PREFS", Context.MODE_PRIVATE);
        String storedId = sharedPreferences.getString("PROPERTY_REG_ID", "");
        if (storedId.isEmpty()) {
            getClass().getSimpleName();
            return "";
        }
        int storedVersion = sharedPreferences.getInt("PROPERTY_APP_VERSION", Integer.MIN_VALUE);
        if (storedVersion == getAppVersion(context)) {
            return storedId;
        }
        getClass().getSimpleName();
        return "";
    }

    /**
     * Saves the version with the id so that loadRegistrationId rejects the id after an app update.
     */
    static void saveRegistrationId(Context context, String registrationId) {
        SharedPreferences.Editor edit = context.getSharedPreferences("GCM_PREFS", Context.MODE_PRIVATE).edit();
        edit.putString("PROPERTY_REG_ID", registrationId);
        edit.putInt("PROPERTY_APP_VERSION", getAppVersion(context));
        edit.commit();
    }

    /**
     * A lookup of the app's own package is turned into an unchecked exception if it fails.
     */
    private static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Returns true only for status 0. For a recoverable error it shows the Play Services error
     * dialog with request code 52 and still returns false, so register does nothing this time.
     */
    private boolean checkPlayServices(Activity activity) {
        int isGooglePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (isGooglePlayServicesAvailable == 0) {
            return true;
        }
        if (GooglePlayServicesUtil.isUserRecoverableError(isGooglePlayServicesAvailable)) {
            GooglePlayServicesUtil.getErrorDialog(isGooglePlayServicesAvailable, activity, 52).show();
        } else {
            GcmRegistrar.class.getSimpleName();
        }
        return false;
    }

    /**
     * Sends the in-memory id, so callers set registrationId before calling. The package name goes
     * along as a further extra.
     */
    protected final void broadcastRegistrationId(Context context) {
        Intent intent = new Intent("com.lorvivel.android.ACTION_GCM_REGISTRATION_ID_UPDATED");
        intent.putExtra("com.lorvivel.android.EXTRA_REGISTRATION_ID", this.registrationId);
        // The explicit component limits delivery to LorvivelReceiver in this package.
        intent.setComponent(new ComponentName(context, LorvivelReceiver.class));
        intent.putExtra("com.lorvivel.android.AUTHORIZED_APP", context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Removes every key, including the synced id, so the next id found counts as changed and is
     * broadcast.
     */
    public static void clearPreferences(Context context) {
        SharedPreferences.Editor edit = context.getSharedPreferences("GCM_PREFS", Context.MODE_PRIVATE).edit();
        edit.clear();
        edit.commit();
    }
}
