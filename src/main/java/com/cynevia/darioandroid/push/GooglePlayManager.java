/*
 * Static helpers around GoogleApiAvailability that check whether Google Play services are usable.
 * When they are not, they post the library's error notification or ask it to make the services
 * available. None of them keeps state, so they can be called in any order.
 */
package com.cynevia.darioandroid.push;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GooglePlayManager {
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public static void handleGooglePlayServiceStatusCode(Application application,
                                                  int status) {
        if (status == ConnectionResult.SUCCESS)
            return;
        // Statuses the user cannot fix are dropped silently; only resolvable errors get a
        // notification.
        if (GoogleApiAvailability.getInstance().isUserResolvableError(status)) {

            GoogleApiAvailability
                    .getInstance()
                    .showErrorNotification(application.getApplicationContext(),
                            status);
        }
    }

    public static boolean checkPlayServices(Activity activity) {
        int status = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(activity);
        // Any status other than SUCCESS posts a notification and returns false; unlike the method
        // above, this one does not check whether the error is resolvable.
        if (status != ConnectionResult.SUCCESS) {
            GoogleApiAvailability
                    .getInstance()
                    .showErrorNotification(activity,
                            status);
            return false;
        } else {
            return true;
        }
    }

    public static void makeGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability.getInstance()
                .makeGooglePlayServicesAvailable(activity);
    }
}
