/*
 * Wraps the AppsFlyer SDK singleton. The constructor stores the application and reads the
 * AppsFlyer UID. startTracking turns IMEI collection off, turns Android ID collection on and sets
 * it to that UID, then starts tracking with the app ID from string resources. Events are forwarded
 * with params copied into an Object-valued map. The static helper appends the UID to URL builders.
 */
package com.cynevia.darioandroid.analytics;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;

import java.util.HashMap;
import java.util.Map;

class AppsFlyer {
    private final Application _appsContext;
    private final String androidId;

    AppsFlyer(Application applicationContext) {
        if (applicationContext instanceof Dario) {
            _appsContext = applicationContext;
        } else {
            _appsContext = applicationContext;
        }

        // Holds the UID returned by AppsFlyerLib, not the platform Android ID.
        androidId = getAndroidId(_appsContext);

    }

    /**
     * Returns the AppsFlyer UID from the SDK singleton for the given context.
     */
    private static String getAndroidId(Context context) {
        AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
        String uid = appsFlyerLib.getAppsFlyerUID(context);
        return uid;
    }


    private void configureAppsFlyer(Application context) {
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        AppsFlyerLib.getInstance().setCollectAndroidID(true);
        // The value passed as Android ID data is the AppsFlyer UID fetched again here.
        String androidId = getAndroidId(context);
        AppsFlyerLib.getInstance().setAndroidIdData(androidId);
    }

    void startTracking() {
        // Configuration runs before startTracking on the SDK, so the collection settings are set
        // before tracking begins.
        configureAppsFlyer(_appsContext);
        // The AppsFlyer app ID is read from string resources on every call.
        String kApsFlyerAppId = _appsContext.getApplicationContext().getString(R.string.apps_flyer_app_id);
        AppsFlyerLib.getInstance().startTracking(_appsContext, kApsFlyerAppId);
    }


    void trackEvent(String eventName) {
        updateEvent(eventName, null);
    }

    void updateEvent(@NonNull String eventName, @Nullable Map<String, String> params) {
        logAppsFlyerEventWithParams(eventName, params);
        logEvents(eventName, params);
    }

    private void logAppsFlyerEventWithParams(String eventName, Map<String, String> params) {
        HashMap<String, Object> parametersCopy;
        // Null params become an empty map, so the SDK always receives a non-null map; the copy
        // also gives the SDK the Map<String, Object> type it takes.
        if (params == null) {
            parametersCopy = new HashMap<String, Object>();
        } else {
            parametersCopy = new HashMap<String, Object>(params);
        }
        AppsFlyerLib.getInstance().trackEvent(_appsContext, eventName, parametersCopy);
    }

    private void logEvents(String eventName, Map<String, String> params) {
    }

    class AppsFlyerIdMissingException extends RuntimeException {
        AppsFlyerIdMissingException() {
            super("AppsFlyer key cannot be found");
        }
    }

    /**
     * Uses the global Dario instance, not a stored context. It adds appsflyer_id and isAndroid=1
     * only when the UID is non-empty and url is non-null, and it returns the same builder, which
     * may be null.
     */
    public static Uri.Builder appendAnalyticsParamsToUri(Uri.Builder url) {
        String kAppsFlyerAndroidId = "appsflyer_id";
        String androidId = getAndroidId(Dario.getInstance());
        if (!TextUtils.isEmpty(androidId) && (url != null)) {
            url.appendQueryParameter(kAppsFlyerAndroidId,androidId);
            url.appendQueryParameter("isAndroid", "1");
        }
        return url;
    }
}
