package com.cynevia.darioandroid.whatsnew;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.utils.ClientAppInfoHelper;

/**
 * This is the helper class to manage showing of "What's New" screens
 */
public class WhatsNewHelper {
    public static final String TAG = "WatsNew";
    /**
     * This method determines whether app was updated since last time configured
     * @return - true if app was updated
     */
    public static boolean isAppUpdated() {
        int currentVersionCode = ClientAppInfoHelper.getVersionCode();
        int prefVersionCode = Dario.getInstance().getPreferences().getAppVersionCode();
        Log.d(TAG, "isAppUpdated: " + currentVersionCode + " =? " + prefVersionCode);
        // Any difference counts as an update, including a lower stored code.
        return currentVersionCode != prefVersionCode;
    }

    /**
     * This method saves new version code to preferences
     */
    public static void updateAppVersionCode() {
        int currentVersionCode = ClientAppInfoHelper.getVersionCode();
        Log.d(TAG, "updateAppVersionCode: "  + currentVersionCode );

        Dario.getInstance().getPreferences().setAppVersionCode(currentVersionCode);
    }

    /**
     * This method launches "What's New" screen
     */
    public static void showAppUpdateWhatsNew(Context context) {
        Log.d(TAG, "showAppUpdateWhatsNew");

        // No FLAG_ACTIVITY_NEW_TASK is set, so context is expected to be an Activity rather than
        // an application context.
        Intent intent = new Intent(context, WhatsNewActivity.class);
        context.startActivity(intent);
    }
}
