package com.belnovel.mobile;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Entry point of the library: holds the application context and asks the cloud which features the
 * licence grants.
 */
public class BelnovelMobile {

    static final String PREFERENCES = "belnovel";
    /**
     * Base URL of the cloud, ending in '/'. When it is not set in the preferences, the string
     * resource belnovel_api_url gives it.
     */
    static final String KEY_API_URL = "api_url";

    private static final BelnovelMobile INSTANCE = new BelnovelMobile();
    private static Context applicationContext;

    public static BelnovelMobile getInstance() {
        return INSTANCE;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Called at the start of the application and of the background service; each call asks for
     * the licence again.
     */
    public synchronized void initialize(Context context) {
        applicationContext = context.getApplicationContext();
        PackageAccess.requestLicence(getApiUrl(), applicationContext.getPackageName());
    }

    static SharedPreferences getPreferences() {
        return applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    static String getApiUrl() {
        String url = getPreferences().getString(KEY_API_URL, null);
        if (url != null) {
            return url;
        }
        int defaultId = applicationContext.getResources()
                .getIdentifier("belnovel_api_url", "string", applicationContext.getPackageName());
        return applicationContext.getString(defaultId);
    }
}
