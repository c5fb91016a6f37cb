/*
 * Stand-in for com.salesforce.marketingcloud.MarketingCloudSdk (Marketing Cloud SDK, not served by
 * any registry). A plain stand-in, no push or analytics server: init succeeds when the config has
 * an application id, an access token and a sender id, and fails otherwise; the registration
 * (contact key, attributes) is kept in the process. Callbacks run on the main looper.
 */
package com.salesforce.marketingcloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.salesforce.marketingcloud.registration.RegistrationManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MarketingCloudSdk {

    public interface InitializationListener {
        void complete(InitializationStatus status);
    }

    public interface WhenReadyListener {
        void ready(MarketingCloudSdk sdk);
    }

    private static int logLevel = Log.WARN;
    private static MarketingCloudSdk instance;
    private static final List<WhenReadyListener> waiting = new ArrayList<>();

    private final MarketingCloudConfig config;
    private final RegistrationManager registrationManager = new RegistrationManager();

    private MarketingCloudSdk(MarketingCloudConfig config) {
        this.config = config;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static void init(Context context, MarketingCloudConfig config, final InitializationListener listener) {
        final boolean usable = !isEmpty(config.applicationId) && !isEmpty(config.accessToken)
                && !isEmpty(config.gcmSenderId);
        final List<WhenReadyListener> ready = new ArrayList<>();
        final MarketingCloudSdk sdk;
        synchronized (MarketingCloudSdk.class) {
            sdk = usable ? new MarketingCloudSdk(config) : null;
            instance = sdk;
            if (usable) {
                ready.addAll(waiting);
                waiting.clear();
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.complete(new InitializationStatus(usable
                        ? InitializationStatus.Status.SUCCESS : InitializationStatus.Status.FAILED));
                for (WhenReadyListener whenReady : ready) {
                    whenReady.ready(sdk);
                }
            }
        });
    }

    /** Calls back once the SDK was initialised successfully, at once if it already is. */
    public static void requestSdk(final WhenReadyListener listener) {
        final MarketingCloudSdk sdk;
        synchronized (MarketingCloudSdk.class) {
            sdk = instance;
            if (sdk == null) {
                waiting.add(listener);
                return;
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.ready(sdk);
            }
        });
    }

    /** Null until init succeeded. */
    public static synchronized MarketingCloudSdk getInstance() {
        return instance;
    }

    public RegistrationManager getRegistrationManager() {
        return registrationManager;
    }

    public JSONObject getSdkState() {
        try {
            return new JSONObject().put("applicationId", config.applicationId)
                    .put("registration", registrationManager.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
