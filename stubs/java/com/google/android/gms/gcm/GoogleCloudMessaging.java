/*
 * Stand-in for Play services GCM's GoogleCloudMessaging (play-services-gcm is not served): register
 * hands out a registration token for the app and sender ids, kept in the app's preferences so the
 * same registration gets the same token.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;
    private final SharedPreferences tokens;

    private GoogleCloudMessaging(Context context) {
        tokens = context.getApplicationContext().getSharedPreferences("gcm_registrations", Context.MODE_PRIVATE);
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        String senders = Arrays.toString(senderIds);
        String token = tokens.getString(senders, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            tokens.edit().putString(senders, token).apply();
        }
        return token;
    }
}
