/*
 * Tracks whether the app is in the foreground, as a single instance registered once for the
 * Application's activity lifecycle callbacks. A resume marks the app visible and cancels any
 * pending background check. The first resume after the app was hidden initialises the SDK, and
 * when that returns 0 it starts a sync of channels, general commands and engagements plus network
 * data collection. A pause schedules a check 500 ms later that marks the app hidden only if no
 * resume came in between, so moving from one activity to the next is not treated as leaving. The
 * paused and visible flags are shared between the callbacks and that delayed Runnable.
 */
package com.lorvivel.sync;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ForegroundDetector implements Application.ActivityLifecycleCallbacks {
    private static ForegroundDetector instance;
    private Handler handler;
    private List<Object> listeners;
    private Runnable pendingStopTask;
    private boolean paused;
    private boolean visible;

    private ForegroundDetector() {
        this.visible = false;
        this.paused = true;
        // The no-argument Handler binds to the calling thread's Looper, so the first getInstance
        // call must come from a thread that has one, such as the main thread.
        this.handler = new Handler();
        this.listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Throws only while no instance exists and the application context is not an Application.
     * After creation, every call returns the same instance whatever context it is given.
     */
    public static synchronized ForegroundDetector getInstance(Context context) throws IllegalStateException {
        ForegroundDetector foregroundDetector;
        synchronized (ForegroundDetector.class) {
            if (instance == null) {
                Context applicationContext = context.getApplicationContext();
                if (applicationContext instanceof Application) {
                    Application application = (Application) applicationContext;
                    if (instance == null) {
                        instance = new ForegroundDetector();
                        application.registerActivityLifecycleCallbacks(instance);
                    }
                } else {
                    throw new IllegalStateException("Foreground is not initialised and cannot obtain the Application object");
                }
            }
            foregroundDetector = instance;
        }
        return foregroundDetector;
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        this.paused = false;
        // Read before visible is set, so this is true only on the first resume after the app was
        // hidden, or the first resume of all.
        boolean becameVisible = !this.visible;
        this.visible = true;
        // Cancels the check posted by a recent pause, so a quick pause and resume between
        // activities never reports the app as hidden.
        if (this.pendingStopTask != null) {
            this.handler.removeCallbacks(this.pendingStopTask);
        }
        if (becameVisible) {
            Context context = activity.getApplicationContext();
            // The sync and data collection run only when initSdk returns 0.
            if (SdkInitializer.initSdk(context, this.visible) == 0) {
                SyncManager.getInstance().sync(context, true, SyncSource.AppGoesToTheForeground, SyncType.CHANNELS, SyncType.GENERAL_COMMANDS, SyncType.ENGAGEMENTS);
                DeviceNetworkUtils.startDataCollectionWithSync(context, SyncSource.AppGoesToTheForeground);
            }
            for (Object listener : this.listeners) {
            }
        }
    }

    @Override
    public final void onActivityPaused(final Activity activity) {
        this.paused = true;
        if (this.pendingStopTask != null) {
            this.handler.removeCallbacks(this.pendingStopTask);
        }
        this.pendingStopTask = new Runnable() {
            @Override
            public final void run() {
                // Both flags are checked again when the task fires: a resume within 500 ms has set
                // paused to false, and visible already false means the change was reported.
                if (ForegroundDetector.this.visible && ForegroundDetector.this.paused) {
                    ForegroundDetector.this.visible = false;
                    SdkInitializer.initSdk(activity.getApplicationContext(), ForegroundDetector.this.visible);
                    for (Object listener : ForegroundDetector.this.listeners) {
                    }
                }
            }
        };
        // The 500 ms delay gives the next activity time to resume before the app counts as hidden.
        this.handler.postDelayed(this.pendingStopTask, 500);
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }
}
