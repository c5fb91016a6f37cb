/*
 * Sets up the Flurry agent once in the constructor, then forwards session and event calls to
 * FlurryAgent's static methods. The constructor throws a checked exception when the app ID
 * resource is empty. It then builds the agent with a two-minute continue-session window, logging
 * limited to errors, pulse off, and a listener that logs when a session starts. startSession and
 * endSession take a context each time and are meant to be called as a pair.
 */
package com.cynevia.darioandroid.analytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

class FlurryManager {
    /**
     * 120000 ms equals 2 minutes; it is passed to withContinueSessionMillis.
     */
    private static final int SESSION_EXPIRATION_TIME_IN_MS = 120000; //2 minutes
    /**
     * The context is held weakly so this manager does not keep it alive.
     */
    private final WeakReference<Context> _contextForToast;

    FlurryManager(final Context context) throws FlurryAppIdMissingException {
        _contextForToast = new WeakReference<Context>(context);
        String kFlurryAppId = context.getString(R.string.analytics_flurry_app_id);
        // An empty ID throws before the builder runs, so no agent is built in that case.
        if (kFlurryAppId.isEmpty()) {
            throw new FlurryAppIdMissingException();
        }
        DarioUtils.log("Flurry app ID is: " + kFlurryAppId);

        new FlurryAgent.Builder()
                .withContinueSessionMillis(SESSION_EXPIRATION_TIME_IN_MS)
                .withLogEnabled(false)
                .withListener(new FlurryAgentListener() {
                    @Override
                    public void onSessionStarted() {
                        DarioUtils.logI("Flurry session started");
                    }
                })
                .withLogLevel(android.util.Log.ERROR)
                .withPulseEnabled(false)
                .build(context, kFlurryAppId);
        // The version name reported to Flurry is a fixed string set right after build.
        FlurryAgent.setVersionName("4.1.2.0.1");
    }

    void startSession(Context context) {
        FlurryAgent.onStartSession(context);

    }

    void endSession(Context context) {
        FlurryAgent.onEndSession(context);
    }


    void updateEvent(String eventName) {
        updateEvent(eventName, null);
    }

    void updateEvent(@NonNull String eventName, @Nullable Map<String, String> params) {
        logFlurryEventWithParams(eventName, params);
        logEvents(eventName, params);
    }

    private void logFlurryEventWithParams(String eventName, Map<String, String> params) {
        // Params are sent only when non-null; otherwise the name-only logEvent is used.
        if (params != null) {
            FlurryAgent.logEvent(eventName, params);
        } else {
            FlurryAgent.logEvent(eventName);
        }
    }

    private void logEvents(String eventName, Map<String, String> params) {
    }


    /**
     * This is a checked exception, so code that constructs a FlurryManager must catch or declare
     * it.
     */
    class FlurryAppIdMissingException extends Exception {
        FlurryAppIdMissingException() {
            super("Flurry key cannot be found");
        }
    }
}
