package com.lorvivel.sync;

import android.content.Context;
import android.net.Uri;

import com.lorvivel.core.environment.LorvivelEnvironmentType;

/**
 * The SDK's server addresses. The API and input (logging) URLs are settings: they come from the
 * stored environment (preferences ENV_API_URL, ENV_INPUT_API_URL) and are read once until reset().
 * The discovery URL can be set under ENV_DISCOVERY_URL; otherwise the caller's default is used.
 */
public final class ServerConfig {
    public static boolean isStaging;
    /** Host of the API URL, for matching redirects. */
    public static String host;
    /** Extra key hash accepted for debug builds; none is set. */
    public static String debugHashKey;
    /** Key of the maps web API; none is set. */
    public static String extraParam = "";
    private static ServerConfig config;
    private final String apiUrl;
    private final String inputUrl;

    private ServerConfig(EnvironmentRoute route) {
        apiUrl = route.api;
        inputUrl = route.input;
        isStaging = route.environmentType == LorvivelEnvironmentType.STAGING;
        host = Uri.parse(apiUrl).getHost();
    }

    public static synchronized ServerConfig getConfig(Context context) {
        if (config == null) {
            config = new ServerConfig(LorvivelPreferences.getInstance(context.getApplicationContext()).getEnvironment());
        }
        return config;
    }

    public static synchronized void reset() {
        config = null;
    }

    public static String getApiUrl(Context context) {
        return getConfig(context).apiUrl;
    }

    public static String getBaseUrl(Context context) {
        return getApiUrl(context);
    }

    public static String getRedirectUrl(Context context) {
        return getConfig(context).inputUrl;
    }

    public static String getDiscoveryUrl(Context context, String defaultUrl) {
        return LorvivelPreferences.getInstance(context.getApplicationContext()).getPreferences().getString("ENV_DISCOVERY_URL", defaultUrl);
    }
}
