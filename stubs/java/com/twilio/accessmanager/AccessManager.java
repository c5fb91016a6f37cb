/*
 * Stand-in for com.twilio.accessmanager.AccessManager (Twilio access manager, not served by any
 * registry): watches the expiry (exp, seconds) in the payload of a JWT access token and tells its
 * listener on the main looper three minutes before (onTokenWillExpire) and at the expiry
 * (onTokenExpired); a token it cannot read is reported through onError. updateToken takes a new
 * token and hands it to the token-update listeners.
 */
package com.twilio.accessmanager;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccessManager {

    public interface Listener {
        void onTokenWillExpire(AccessManager accessManager);

        void onTokenExpired(AccessManager accessManager);

        void onError(AccessManager accessManager, String error);
    }

    public interface TokenUpdateListener {
        void onTokenUpdated(String token);
    }

    private static final long WARNING_MILLIS = 3 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private final List<TokenUpdateListener> tokenUpdateListeners = new CopyOnWriteArrayList<>();

    private final Runnable willExpire = new Runnable() {
        @Override
        public void run() {
            listener.onTokenWillExpire(AccessManager.this);
        }
    };

    private final Runnable expired = new Runnable() {
        @Override
        public void run() {
            listener.onTokenExpired(AccessManager.this);
        }
    };

    public AccessManager(String token, Listener listener) {
        this.listener = listener;
        watch(token);
    }

    public void addTokenUpdateListener(TokenUpdateListener tokenUpdateListener) {
        tokenUpdateListeners.add(tokenUpdateListener);
    }

    public void updateToken(final String token) {
        if (watch(token)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (TokenUpdateListener tokenUpdateListener : tokenUpdateListeners) {
                        tokenUpdateListener.onTokenUpdated(token);
                    }
                }
            });
        }
    }

    private boolean watch(String token) {
        handler.removeCallbacks(willExpire);
        handler.removeCallbacks(expired);
        long expiresAt;
        try {
            String[] parts = token.split("\\.");
            byte[] json = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            expiresAt = new JSONObject(new String(json, StandardCharsets.UTF_8)).getLong("exp") * 1000;
        } catch (Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(AccessManager.this, "Access token is invalid");
                }
            });
            return false;
        }
        long left = expiresAt - System.currentTimeMillis();
        handler.postDelayed(willExpire, Math.max(0, left - WARNING_MILLIS));
        handler.postDelayed(expired, Math.max(0, left));
        return true;
    }
}
