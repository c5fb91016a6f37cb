/*
 * Records an engagement entry at SDK start after two gate checks, and validates id strings. Both
 * init methods return -5 when engagement is disabled, which is checked first, then -2 without an
 * active session; otherwise they stamp the SDK and app versions on a new engagement, store it
 * through EngagementManager and return 0.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.text.TextUtils;

public final class SdkInitializer {

    public static int initSdk(Context context, boolean forceEngagementSync) {
        if (!LorvivelPreferences.getInstance(context).isEngagementEnabled()) {
            return -5;
        }
        if (!BroadcastHelper.hasActiveSession(context)) {
            return -2;
        }

        String versionName = DeviceNetworkUtils.getAppVersionName(context);
        new InitToken();
        SessionEngagement engagement = new SessionEngagement(forceEngagementSync);
        engagement.setSdkVersion("5.3.0");
        engagement.setAppVersion(versionName);
        new EngagementManager().insertEngagement(context, engagement);
        return 0;
    }

    public static int initSdkBasic(Context context) {
        if (!LorvivelPreferences.getInstance(context).isEngagementEnabled()) {
            return -5;
        }

        if (!BroadcastHelper.hasActiveSession(context)) {
            return -2;
        }

        String versionName = DeviceNetworkUtils.getAppVersionName(context);
        new InitToken();
        PushEngagement engagement = new PushEngagement();
        engagement.setSdkVersion("5.3.0");
        engagement.setAppVersion(versionName);
        new EngagementManager().insertEngagement(context, engagement);
        return 0;
    }

    /**
     * A valid id is 1 to 32 characters, each a letter, digit, underscore or hyphen; e.g. "user_01"
     * passes and "user 01" fails on the space.
     */
    public static boolean isValidId(String id) {
        if (TextUtils.isEmpty(id)) return false;
        if (!id.matches("^[a-zA-Z0-9_-]+$")) return false; // verify characters
        if (id.length() > 32) return false; // verify length
        return true;
    }

    /**
     * Null or empty passes; otherwise only the 32-character limit applies, with no character
     * check.
     */
    public static boolean isValidLengthOrEmpty(String id) {
        if (TextUtils.isEmpty(id)) return true;
        if (id.length() > 32) return false; // verify length
        return true;
    }

}
