/*
 * Runs the command stored under EXTRA_COMMAND with value 56 through CommandFactory, then sends a
 * GET to api/users/preferences. The response handler applies the android section on a worker
 * thread: the background-log flag, the log level, Places activation, and the braze_enabled and
 * engagement_enabled flags. Whether Placer ends up activated or deactivated is decided there. The
 * sync result is reported only after all of these settings are written.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Request;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.sdk.object.BaseResponseData;
import com.placer.client.Placer;

import org.json.JSONObject;

/**
 * Fetches the user's preferences and applies the Android settings they contain.
 */
public final class GeneralCommandsSync extends SyncTask {
    /**
     * Cached in the constructor and used for the log level and the Lorvivel id passed to Placer.
     */
    LorvivelPreferences settingsStore;
    Logger commandsLogger;

    protected GeneralCommandsSync(Context context, SyncSource source, SyncListener listener) {
        this(context, false, source, listener);
    }

    protected GeneralCommandsSync(Context context, boolean force, SyncSource source, SyncListener listener) {
        super(context, force, source, listener);
        logTag = "GeneralCommandsSync";
        settingsStore = LorvivelPreferences.getInstance(this.context);
        commandsLogger = Logger.getInstance(this.context);
    }

    @Override
    public final SyncType getSyncType() {
        return SyncType.GENERAL_COMMANDS;
    }

    @Override
    protected final long getIntervalMillis() {
        return 18000000; // 5h
    }

    @Override
    protected final void sync() {
        // Update log
        final String syncTypeName = SyncType.GENERAL_COMMANDS.name();
        final boolean isForce = isForce();
        final int i = chunkIndex;
        commandsLogger.log(Logger.Level.INFO, Logger.Category.SYNC_MANAGER, Logger.Type.SYNC, logTag, "sync", "Type: " + syncTypeName + " isForceSync: " + isForce + " Chunk: " + i);

        // The command is built from an intent and executed directly rather than started as a
        // service, and it runs before the preferences request is sent.
        Intent intent = new Intent(context, CommandService.class);
        intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 56);
        CommandFactory.createFromIntent(context, intent).executeOnline();

        String url = ServerConfig.getApiUrl(context) + "api/users/preferences";
        // A GET with no body; this task is the listener, so the reply arrives in onResultSuccess
        // below.
        RequestParams apiRequest = new RequestParams(context, url, Request.Method.GET, null, this);
        NetworkRequestWrapper.sendJsonRequest(apiRequest, null, null, source);
    }

    @Override
    public final void onResultSuccess(BaseResponseData baseResponseData, Object object) { // Parses the response on a background thread
        final JSONObject response = (JSONObject) baseResponseData.getResponse();
        Thread thread = new Thread(new Runnable() {
            @Override
            public final void run() {
                // Starts as true, so Placer is deactivated unless the places_service branch
                // activates it; a missing android section also leads to deactivation.
                boolean isPlacesServiceDeactivated = true;

                // Result from server
                if (!response.isNull("android")) {
                    JSONObject androidPref = response.optJSONObject("android");

                    // Background Log
                    LorvivelPreferences.getInstance(context).setShouldSendBackgroundLogForce(androidPref.optBoolean("send_logs"));

                    // Log Level
                    String logLevelStr =  androidPref.optString("logLevel");
                    // The level must match a Logger.Level constant name exactly; an unknown name
                    // is logged and the stored level stays unchanged.
                    if (!TextUtils.isEmpty(logLevelStr)) {
                        try {
                            Logger.Level logLevel = Logger.Level.valueOf(logLevelStr);
                            settingsStore.setLogLevel(logLevel);
                        } catch (IllegalArgumentException e) {
                            commandsLogger.logException(Logger.Level.ERROR, Logger.Category.SYNC_MANAGER, logTag, "setLoggerLevel", e);
                        }
                    }

                    // PlacesService
                    if (!androidPref.isNull("places_service") && androidPref.optBoolean("places_service")) { // place service flag is on
                        String serviceKey = androidPref.optString("places_service_key");
                        boolean result = activatePlacesService(serviceKey);
                        isPlacesServiceDeactivated = !result;
                    }

                    // braze_enabled
                    boolean brazeEnabled = false;
                    // A braze_enabled that is absent or null counts as false, which also clears
                    // the saved attributes below.
                    if (!androidPref.isNull("braze_enabled")) { // braze flag is present
                        brazeEnabled = androidPref.optBoolean("braze_enabled");
                    }
                    LorvivelPreferences.getInstance(context).setBrazeEnabled(brazeEnabled);

                    // clear attributes if braze is off
                    if (!brazeEnabled) {
                        AttributeSaver.clearAttribute(context);
                    }

                    // engagement flag
                    boolean isEngagementEnabled = androidPref.optBoolean("engagement_enabled", false);
                    LorvivelPreferences.getInstance(context).setEngagementEnabled(isEngagementEnabled);
                }

                // Placer
                if (isPlacesServiceDeactivated) {
                    deactivatePlacesService();
                }

                // Reported from the worker thread after all preference writes are done.
                onSyncResult(SyncType.GENERAL_COMMANDS, isForce());
            }
        });

        thread.setName("GeneralCommandsSyncParseThread");
        thread.start();
    }

    final boolean activatePlacesService(String placesKey) {
        StringBuilder sb = new StringBuilder();
        sb.append("Type: ")
                .append(SyncType.GENERAL_COMMANDS.name())
                .append(" isForceSync: ")
                .append(isForce());

        try {
            // Confirms that the optional Placer library is on the classpath before any Placer
            // method runs; without it the catch below logs the problem and returns false.
            Class.forName("com.placer.client.Placer");

            String lorvivelId = settingsStore.getLorvivelId();

            // An empty key or an empty Lorvivel id skips activation, but the method still logs
            // activation and returns true.
            if (!TextUtils.isEmpty(placesKey) && !TextUtils.isEmpty(lorvivelId))
            {
                // initialize places
                Placer.activateWithKey(context, placesKey);
                Placer.setUserId(lorvivelId);
            }

            sb.append("Placer Dependency is Found - Placer is activated.");
            commandsLogger.log(Logger.Level.INFO, Logger.Category.SYNC_MANAGER, Logger.Type.SYNC, logTag, "activatePlacesService", sb.toString());
        } catch (ClassNotFoundException e) {
            sb.append("Placer Dependency is Not Found - Placer SDK will not be used. - Consider adding Placer dependency to your build.gradle file");
            commandsLogger.log(Logger.Level.ERROR, Logger.Category.SYNC_MANAGER, Logger.Type.SYNC, logTag, "activatePlacesService", sb.toString());
            return false;
        }
        return true;
    }

    /**
     * Deactivates only when Placer reports itself active; returns false only when the library is
     * absent.
     */
    final boolean deactivatePlacesService() {
        try {
            Class.forName("com.placer.client.Placer");

            if(Placer.isActive(context))
                Placer.deactivate(context);
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }
}
