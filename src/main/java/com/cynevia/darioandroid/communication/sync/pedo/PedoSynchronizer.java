/*
 * Copies hourly step counts from the pedometer library into the Dario event database after each
 * successful general sync. If the static flag is set at construction, an observer on sync-finished
 * notifications starts a WeakRefAsyncTask for this callback on AsyncTask.SERIAL_EXECUTOR.
 * performTask reads the stored pedo sync time and walks whole hours up to the start of the current
 * hour. It turns each hour with steps into a pedometer measurement event, saves them in one batch,
 * and stores the new sync time for the next run.
 */
package com.cynevia.darioandroid.communication.sync.pedo;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cylavio.pedometer.PedoControl;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventBase;
import com.cynevia.darioandroid.database.event.DarioEventFactory;
import com.cynevia.darioandroid.database.event.DarioEventPedoMeasurement;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.sync.DarioNotificationSyncFinished;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.PeriodUtils;
import com.cynevia.darioandroid.utils.weakreftask.TaskCallback;
import com.cynevia.darioandroid.utils.weakreftask.WeakRefAsyncTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PedoSynchronizer implements TaskCallback<Void, Void> {

    public static final String KEY_PEDO_SYNC_TIME = "key_pedo_sync_time";

    /**
     * Read only in the constructor, so it must be set before a PedoSynchronizer is created;
     * changing it later neither registers nor removes the observer.
     */
    public static boolean IS_PEDO_EVENTS_SYNC_ENABLED;

    /**
     * Limits how far back a run reads: the window never starts before the start of the day this
     * many days ago.
     */
    private static final int MAX_PEDO_EVENTS_SYNC_DAYS = 7;
    public static final String TAG = "PedoSync";


    private final DarioNotificationObserver<DarioNotificationSyncFinished> syncObserver =  new DarioNotificationObserver<DarioNotificationSyncFinished>(this, DarioNotificationSyncFinished.class) {
        @Override
        public void onNotify(DarioNotificationSyncFinished darioNotification) {
            // Failed syncs do not trigger a pedometer pass.
            boolean isSuccessful = DarioUtils.getBoolValue(darioNotification.syncStats.getIsSuccessful());
            Log.d(TAG, "syncFinished: " + Thread.currentThread().getName() + "; success = " + isSuccessful);
            if (isSuccessful) synchronizePedoEvents();
        }

    };

    public PedoSynchronizer() {
        if (IS_PEDO_EVENTS_SYNC_ENABLED) {
            Dario.getNotificationManager().registerObserver(syncObserver);
        }
    }

    private void synchronizePedoEvents() {
        Log.d(TAG, "synchronizePedoEvents");
        // The serial executor runs these tasks one after another, so overlapping sync
        // notifications queue instead of racing on the stored sync time.
        new WeakRefAsyncTask<>(this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Override
    public Void performTask(Void... voids) {
        long startTime = System.currentTimeMillis();
        DateFormat dateFormat = new SimpleDateFormat("dd-MM HH:mm", Locale.US);
        List<DarioEventPedoMeasurement> eventsAdded;
        {
            long lastSync = Dario.getInstance().getPreferences().getPedoSyncTime();

            Calendar c = Calendar.getInstance();
            PeriodUtils.applyStartOfHour(c);
            // End is the start of the current hour, so the hour still in progress is never read.
            long end = c.getTimeInMillis();
            c.add(Calendar.DATE, -MAX_PEDO_EVENTS_SYNC_DAYS);
            PeriodUtils.applyStartOfDay(c);
            long firstAvailableForStat = c.getTimeInMillis();
            // Example: now 14:35 on day D and a stored time of D 09:00 gives start D 09:00 and end
            // D 14:00; a stored time older than D-7 00:00 is raised to D-7 00:00.
            long start = Math.max(lastSync, firstAvailableForStat);

            Log.d(TAG, "lastSync: " + dateFormat.format(lastSync) + "[" + dateFormat.format(start) + "; " + dateFormat.format(end) + "]");

            long hour = TimeUnit.HOURS.toMillis(1);
            long currentHour = start;
            // Only an initial list capacity; for the example above, (end - start) / 1 h + 1 gives
            // 6 slots for the 5 hours 09:00 to 13:00.
            int hoursCount = (int) ((end - currentHour) / hour + 1);
            eventsAdded = new ArrayList<>(hoursCount);
            long newLastSyncTime = start;
            while (currentHour < end) {
                int dayHour = PedoControl.getHour(currentHour);
                String dateId = PedoControl.getDateId(currentHour);
                long steps = PedoControl.getStepsCountForDayHourSync(Dario.getInstance(), currentHour, dayHour);
                Log.d(TAG, "<" + dateId + ", " + dayHour + "> : " + steps);
                // Hours with zero steps produce no event.
                if (steps > 0) {
                    eventsAdded.add(createPedoEvent(steps, currentHour, dateId, dayHour));
                    // The stored time is the end of the last hour that had steps, so the next
                    // run starts after that hour. If no hour had steps, the stored time becomes
                    // start.
                    newLastSyncTime = currentHour + hour;
                }
                currentHour += hour;
            }

            // The new sync time is stored only after addEvent returns, so an exception while
            // saving leaves the old time and the same hours are read again next run.
            saveEventsIntoDarioDb(eventsAdded);
            Dario.getInstance().getPreferences().setPedoSyncTime(newLastSyncTime);
        }
        Log.d(TAG, "Time passed = " + (System.currentTimeMillis() - startTime) + "; eventsAdded: " + eventsAdded.size());

        return null;
    }

    private DarioEventPedoMeasurement createPedoEvent(long steps, long hour, String dateId, int dayHour) {
        // Metadata carries the time zone plus the pedometer date id and hour of day; steps are
        // narrowed to int and the hour's start millis is passed with them.
        JsonObject meta = DarioEventBase.getMetadataWithTimeZone(null);
        meta.add("dateId", new JsonPrimitive(dateId));
        meta.add("dayHour", new JsonPrimitive(dayHour));
        return DarioEventFactory.getNewPedoMeasurementEvent((int) steps, hour, meta);
    }

    private void saveEventsIntoDarioDb(@NonNull List<DarioEventPedoMeasurement> pedoEventsToSave) {
        Log.d(TAG, "saveEventsIntoDarioDb: " + pedoEventsToSave.toString());
        // All events go to the database in one addEvent call; an empty list passes an empty array.
        DBAdapter.getInstance().addEvent(pedoEventsToSave.toArray(new DarioEventPedoMeasurement[0]));
    }

    @Override
    public void onResult(Void result) {
        //DO nothing now
    }
}
