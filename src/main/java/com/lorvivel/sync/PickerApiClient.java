package com.lorvivel.sync;

import android.content.Context;

/**
 * Entry for the picker screens' own requests (nearby places, resuming a device's OAuth): the
 * SDK's settings, the place types a nearby search asks for, and the callback that gets the
 * parsed response.
 */
public final class PickerApiClient {
    private static PickerApiClient instance;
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

    private PickerApiClient(Context context) {
        environment = LorvivelPreferences.getInstance(context.getApplicationContext());
    }

    public static synchronized PickerApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new PickerApiClient(context);
        }
        return instance;
    }
}
