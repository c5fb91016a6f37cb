package com.lorvivel.standalonesdk.util;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lorvivel.sdk.service.LorvivelApiClient;
import com.lorvivel.sync.LorvivelPreferences;
import com.lorvivel.sync.ServerConfig;

/**
 * This class holds various utils that can be used with Lorvivel SDK.
 */
public class SDKUtils {

    private static final String LORVIVEL_PACKAGE_STAGING = "com.lorvivel.weave.staging";

    /**
     * @param intent
     *         The intent to extract the lorvivel token from.
     *
     * @return lorvivel token, null if token is not in intent
     */
    @SuppressWarnings("unused")
    @Deprecated
    public static String extractToken(Intent intent) {
        // A null intent gives null instead of throwing.
        if (intent != null) {
            return intent.getStringExtra("com.lorvivel.android.EXTRA_TOKEN");
        }
        return null;
    }

    /**
     * Deprecated!
     * <p/>
     * This method checks if an access token is stored, which implicitly means the user is connected.
     *
     * @param context
     *         Current context
     * @param apiClient
     *         Lorvivel api client
     *
     * @return True if an access token is stored, otherwise False
     */
    @Deprecated
    public static boolean isConnected(Context context, LorvivelApiClient apiClient) {
        // Both operands of the OR come down to one test: whether a non-empty access token is
        // stored in LorvivelPreferences.
        boolean isLorvivelInstalledAndLoggedIn = isLorvivelInstalledAndLoggedIn(context, apiClient);
        return isLorvivelInstalledAndLoggedIn || (!TextUtils.isEmpty(LorvivelPreferences.getInstance(context).getAccessToken()) && !isLorvivelInstalledAndLoggedIn);
    }

    /**
     * This method checks if the sdk has a stored access token
     *
     * @param context Current context
     * @param apiClient Lorvivel api client
     * @return True if an access token is stored, otherwise it will return false
     */
    @Deprecated
    public static boolean isLorvivelInstalledAndLoggedIn(Context context, LorvivelApiClient apiClient) {
        // apiClient is not consulted. Null and empty tokens both count as not logged in, because
        // TextUtils.isEmpty covers both.
        return !TextUtils.isEmpty(LorvivelPreferences.getInstance(context).getAccessToken());
    }

    /**
     * Returns the Lorvivel application package name. By default it will return "com.lorvivel.weave".
     * When {@link ServerConfig#isStaging} == true package name would be "com.lorvivel.weave.staging".
     *
     * @return Lorvivel application package name
     */
    @NonNull
    public static String getLorvivelPackage() {
        // The static flag is read on every call, so changing ServerConfig.isStaging changes the
        // returned package name from then on.
        if (ServerConfig.isStaging) {
            return LORVIVEL_PACKAGE_STAGING;
        }
        return "com.lorvivel.weave";
    }

    /**
     * Returns the human readable string for the specified error code.
     *
     * @param errorCode
     *         Lorvivel error code to return string
     *
     * @return human readable string
     */
    public static String errorCodeToString(int errorCode) {
        // The codes are not contiguous. 18 and 20 to 25 have no case and fall through to "Unknown
        // error".
        switch (errorCode) {
            case 1:
                return "Unexpected error occurred";
            case 2:
                return "There was a server error";
            case 3:
                return "No network";
            case 4:
                return "Failed to start lorvivel services";
            case 5:
                return "User canceled authentication with Lorvivel (pressed back button)";
            case 6:
                return "Can't authenticate with Lorvivel since the current package name doesn't match the package " +
                        "name you've specified to your application, on the lorvivel dev site";
            case 7:
                return "Invalid access token";
            case 8:
                return "Error receiving application's permissions, there's no permissions defined to the appUid" +
                        " you're specifying.";
            case 9:
                return "Missing identifier - failed to query subscription identifier by event name";
            case 10:
                return "Android platform is missing to the call";
            case 11:
                return "Unknown event name, please check that the eventName you've specified is a valid " +
                        "Lorvivel event name";
            case 12:
                // The text keeps its %s placeholder unfilled.
                return "There was an error parsing class %s to json";
            case 13:
                return "Specified identifier already exists";
            case 14:
                return "Phone provided is invalid. Should be in the format COUNTRYCODEPHONENUMBER";
            case 15:
                return "Push token is empty or not set";
            case 16:
                return "Anonymous authentication failed";
            case 17:
                return "User cancelled authentication process";
            case 28:
                return "An Internal SDK error has accord, please contact Lorvivel support team";
            case 26:
                return "Missing required hardware BLUETOOTH or/and LOCATION";
            case 27:
                return "The supplied external ID is not valid, allowed chars: a-zA-Z0-9,'_','-'. max length 32 chars";
            case 19:
                return "Authentication is already in progress";
        }
        // Reached for any code without a case, including 0 and negative values.
        return "Unknown error";
    }
}
