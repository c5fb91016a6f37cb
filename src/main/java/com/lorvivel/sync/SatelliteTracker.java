package com.lorvivel.sync;

import android.content.Context;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.ratatouille.channels.RatatouilleChannelName;
import com.lorvivel.ratatouille.channels.SatellitesChannelData;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that groups satellite counts into one-minute windows and reports each window's min,
 * max and average to the satellites channel and as a "gps_satellites" event.
 */
public final class SatelliteTracker {
	/**
	 * Gps status listener registered with the location manager
	 */
	public GpsStatus.Listener    gpsListener;

	/**
	 * Satellites tracker is a singleton class instance
	 */
	private static SatelliteTracker instance;

	/**
	 * A soft reference to the tracker's parent context instance
	 */
	public SoftReference<Context> contextRef;

	/**
	 * Callback for tracker reports
	 */
	private SatelliteCallback callback = null;

	/**
	 * Callback type for tracker reports
	 */
	public interface SatelliteCallback {
	}

	/**
	 * Private constructor for tracker
	 *
	 * @param context   application or activity context instance
	 */
	private SatelliteTracker(Context context) {
		// A soft reference lets the context be collected under memory pressure, so every use reads
		// it through get() and handles null.
		this.contextRef = new SoftReference<>(context);
		// The handler fires the delayed report for the open window and holds this tracker only
		// weakly.
		this.handler = new TrackerHandler(this);
	}

	/**
	 * Get the tracker instance
	 *
	 * @param context   android context instance
	 * @return the tracker singleton
	 */
	public static SatelliteTracker getInstance(Context context) {
		// The first caller's context is the one kept. Later calls ignore their argument.
		if (instance == null) {
			instance = new SatelliteTracker(context);
		}

		return instance;
	}

	/* ===========================
			  FILTERING
	   ===========================
	 */

	/**
	 * Store the last gps status instance based on
	 * the callback for gps location events
	 */
	static GpsStatus lastGpsStatus;

	/**
	 * The local tracker handler for this tracker
	 */
	private TrackerHandler    handler;

	/**
	 * Holds the minimum value of satellites count of the current count-window
     */
	int                    minSatellites       = 0;

	/**
	 * Holds the maximum value of satellites count of the current count-window
     */
	int                    maxSatellites       = 0;

	/**
	 * Holds the number of samples of the current count-window
     */
	int                    sampleCount         = 0;

	/**
	 * Holds the average value of satellites count of the current count-window
     */
	double                 avgSatellites       = 0;

	/**
	 * Holds the start minute of the current count-window
     */
    long                windowStartMinute   = 0;

	/**
	 * Report the satellites statistics of the current count-window
     */
    final void reportSatellites() {
        // Converts the window's epoch minute back to milliseconds, e.g. minute 28000000 gives
        // 1680000000000.
        long timestamp = this.windowStartMinute * 60 * 1000;

        Context ctx = this.contextRef.get();
        if (ctx != null) {
			Context appCtx = ctx.getApplicationContext();

            // update the ratatouille satellites channel
            Tracker tracker = Tracker.getInstance(appCtx);

            // The channel gets the average truncated to an int, e.g. 7.8 becomes 7.
            SatellitesChannelData data = new SatellitesChannelData((int) avgSatellites, timestamp);

			if (tracker.ratatouille != null) {
				tracker.ratatouille.updateChannelData(RatatouilleChannelName.Satellites, data, null);

			} else {
				Logger.log(tracker.context.getApplicationContext(), Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.RAT, "Tracker", "updateSatellitesChannelData()", "Ratatouille instance is null, cannot perform action");
			}

			// After release() the handler is null, so nothing is recorded and the window is not
			// cleared.
			if (this.handler == null) {
                return;
            }

            // Cancels the pending timer report so that a window closed early by a listener is not
            // reported a second time.
            this.handler.removeMessages(1);

            try {
				JSONObject eventData = new JSONObject();

				eventData.put("timestamp", timestamp);
				eventData.put("min_satellites", this.minSatellites);
				eventData.put("max_satellites", this.maxSatellites);
				eventData.put("avg_satellites", this.avgSatellites);
				eventData.put("samples", this.sampleCount);

				// record the 'gps_satellites' event
				MiscEventsTable.getInstance();
				MiscEventsTable.recordEvent("gps_satellites", eventData, appCtx);

            } catch (JSONException e) {
				e.printStackTrace();

            }

            // Zero means no window is open, so the next update opens one and schedules its report.
            // If the context was collected, this line is not reached and the window stays open.
            this.windowStartMinute = 0;
        }
    }

	/**
     * schedule a new satellites event to be reported
     */
    final void scheduleReport() {
        if (this.handler != null) {
			// Fires 70 s after the window opens. A window spans at most 60 s, so the report always
			// comes after its minute has ended, even if no further update arrives.
			this.handler.sendEmptyMessageDelayed(1, 70000L);
        }
    }

	/**
	 * Unregisters the legacy listener and drops the handler, which stops all reporting. The
	 * singleton itself stays in place.
	 */
	public static void release() {
		if (instance != null) {
			if (instance.locationManager != null) {
				instance.locationManager.removeGpsStatusListener(instance.gpsListener);
			}

			instance.handler = null;
		}
	}

	/* ===========================
			LOCATION TRACKING
	   ===========================
	 */

    public LocationManager locationManager;

    /**
     * Static class holding a weak reference to the parent tracker.
     * This is done in order to avoid memory leaks between the
     * inner handler and the tracker instance
     */
    static final class TrackerHandler extends Handler {
		private final WeakReference<SatelliteTracker> trackerRef;

        TrackerHandler(SatelliteTracker tracker) {
		    this.trackerRef = new WeakReference<>(tracker);
        }

        @Override
        public final void handleMessage(Message msg) {
            // The tracker may already have been collected. In that case the message is dropped.
            SatelliteTracker tracker = this.trackerRef.get();

            if (tracker != null) {
                tracker.reportSatellites();
            }
        }
    }
}
