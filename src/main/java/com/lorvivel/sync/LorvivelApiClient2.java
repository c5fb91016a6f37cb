package com.lorvivel.sync;

import android.content.Context;

/**
 * Entry for the picker screens' own requests (nearby places, resuming a device's OAuth): the
 * SDK's settings, the place types a nearby search asks for, and the callback that gets the
 * parsed response.
 */
public final class LorvivelApiClient2 {
    private static LorvivelApiClient2 instance;
    public final LorvivelPreferences environment;
    /** Place types of a nearby search. */
    public final String[] types = {"establishment"};

    /**
     * Gets the parsed response of a request, or its error.
     */
    public interface OperationCallback {
        void onResponse(ResponseParser response);

        void onError(Exception error);
    }

    private LorvivelApiClient2(Context context) {
        environment = LorvivelPreferences.getInstance(context.getApplicationContext());
    }

    public static synchronized LorvivelApiClient2 getInstance(Context context) {
        if (instance == null) {
            instance = new LorvivelApiClient2(context);
        }
        return instance;
    }
}
