/*
 * Stand-in for Play services Awareness (play-services-awareness is not served). Awareness.API is a
 * GoogleApiClient API whose client connects locally, without Play services. FenceApi keeps the
 * registered fences and evaluates them on every fix that Android's LocationManager reports (GPS and network); a fence
 * whose state changes gets a broadcast to its PendingIntent that FenceState.extract reads.
 */
package com.google.android.gms.awareness;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.awareness.fence.AwarenessFence;
import com.google.android.gms.awareness.fence.FenceState;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class Awareness {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Awareness.API",
            new Api.AbstractClientBuilder<LocalClient, Api.ApiOptions.NoOptions>() {
                @Override
                public LocalClient buildClient(Context context, Looper looper, ClientSettings settings,
                                               Api.ApiOptions.NoOptions options,
                                               GoogleApiClient.ConnectionCallbacks callbacks,
                                               GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new LocalClient(context, looper, callbacks);
                }
            }, new Api.ClientKey<LocalClient>());

    public static final FenceApi FenceApi = new Fences();

    private Awareness() {
    }

    private static final class Fence {
        final AwarenessFence fence;
        final PendingIntent pendingIntent;
        int state = FenceState.FALSE;

        Fence(AwarenessFence fence, PendingIntent pendingIntent) {
            this.fence = fence;
            this.pendingIntent = pendingIntent;
        }
    }

    /** The registered fences, evaluated on each fix of every enabled location provider. */
    private static final class Fences implements FenceApi, LocationListener {
        private final Map<String, Fence> fences = new LinkedHashMap<>();
        private LocationManager locationManager;
        private Context context;
        private Location lastLocation;

        @Override
        public synchronized PendingResult<Status> updateFences(GoogleApiClient client, FenceUpdateRequest request) {
            context = client.getContext().getApplicationContext();
            for (FenceUpdateRequest.Update update : request.getUpdates()) {
                if (update.fence == null) {
                    fences.remove(update.key);
                } else {
                    fences.put(update.key, new Fence(update.fence, update.pendingIntent));
                }
            }
            listen(!fences.isEmpty());
            return new DoneResult(Status.RESULT_SUCCESS);
        }

        private void listen(boolean on) {
            if (on && locationManager == null) {
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                for (String provider : locationManager.getProviders(true)) {
                    // The passive provider repeats the other providers' fixes.
                    if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                        locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                    }
                }
            } else if (!on && locationManager != null) {
                locationManager.removeUpdates(this);
                locationManager = null;
                lastLocation = null;
            }
        }

        @Override
        public synchronized void onLocationChanged(Location location) {
            for (Iterator<Map.Entry<String, Fence>> it = fences.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Fence> entry = it.next();
                Fence fence = entry.getValue();
                int state = fence.fence.evaluate(lastLocation, location);
                if (state != fence.state) {
                    fence.state = state;
                    Intent intent = FenceState.toIntent(entry.getKey(), state, location.getTime());
                    try {
                        fence.pendingIntent.send(context, 0, intent);
                    } catch (PendingIntent.CanceledException e) {
                        // Nobody can hear this fence any more.
                        it.remove();
                    }
                }
            }
            lastLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    /** A result that is complete when it is created. */
    private static final class DoneResult extends PendingResult<Status> {
        private final Status status;

        DoneResult(Status status) {
            this.status = status;
        }

        @Override
        public Status await() {
            return status;
        }

        @Override
        public Status await(long time, TimeUnit unit) {
            return status;
        }

        @Override
        public void cancel() {
        }

        @Override
        public boolean isCanceled() {
            return false;
        }

        @Override
        public void setResultCallback(ResultCallback<? super Status> callback) {
            callback.onResult(status);
        }

        @Override
        public void setResultCallback(ResultCallback<? super Status> callback, long time, TimeUnit unit) {
            callback.onResult(status);
        }
    }

    /** The API's client: connects at once, as nothing is bound to a Play services process. */
    private static final class LocalClient implements Api.Client {
        private final Context context;
        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks callbacks;
        private boolean connected;

        LocalClient(Context context, Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
            this.context = context;
            this.handler = new Handler(looper);
            this.callbacks = callbacks;
        }

        @Override
        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            connected = true;
            // GoogleApiClient takes the report on its own handler thread only.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SUCCESS));
                }
            });
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
            // The service is local, so it is there as soon as GoogleApiClient asks for it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onConnected(null);
                }
            });
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
            callbacks.onSignOutComplete();
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        @Override
        public String getEndpointPackageName() {
            return context.getPackageName();
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }
    }
}
