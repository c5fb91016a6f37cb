/*
 * Picks a sync scenario from the app's foreground state and network type, and runs one repeating
 * Timer task for it that either requests a sync or broadcasts a sync alert. Three notification
 * observers, registered in the constructor, drive it: new-event notices can request a sync at
 * once, scenario-change notices recompute the scenario, and sync-finished notices update the last
 * successful sync time that the tasks compare against. Each reschedule cancels the previous task
 * first, so at most one scenario task is pending. unregisterObservers detaches the observers from
 * the global notification manager.
 */
package com.cynevia.darioandroid.communication.sync;

import android.net.ConnectivityManager;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventTransaction;
import com.cynevia.darioandroid.notifications.DarioNotification;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.sync.DarioNotificationSyncAlert;
import com.cynevia.darioandroid.notifications.sync.DarioNotificationSyncChangeScenario;
import com.cynevia.darioandroid.notifications.sync.DarioNotificationSyncFinished;
import com.cynevia.darioandroid.notifications.sync.DarioNotificationSyncNeedStartSync;
import com.cynevia.darioandroid.notifications.sync.DarioNotificationSyncNewEventAdded;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.NetworkUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SyncScenarioManager {

    public static final boolean IS_AUTO_SYNC = true;

    /**
     * Replaced by a new Timer when scheduling on it throws IllegalStateException, so this field
     * can change during the object's lifetime.
     */
    private Timer mTimer;

    /**
     * Null until the first changeSyncScenario call; read on the Timer thread inside the scheduled
     * tasks.
     */
    private SyncScenario mSyncScenario;
    /**
     * The currently scheduled task; stopScenarioTask cancels and clears it before a new one is
     * assigned.
     */
    private TimerTask mRunScenarioTimerTask;

    private ConnectivityManager mConnectivityManger;
    /**
     * Millis of the last successful sync, or null if none is known; the limited scenario treats
     * null as 0 and the no-internet scenario treats it as overdue.
     */
    private Long mLastSyncFinishTime;

    private DarioNotificationObserver mEventAddedObserver;
    private DarioNotificationObserver mChangeScenarioObserver;
    private DarioNotificationObserver mSyncFinishedObserver;

    /**
     * lastSyncFinishTime may be null. Nothing is scheduled here; no task runs until a
     * scenario-change notification or delayNextCall sets a scenario.
     */
    public SyncScenarioManager(ConnectivityManager connectivityManager, Long lastSyncFinishTime) {
        mTimer = new Timer("SyncScenarioManagerTimer");
        mConnectivityManger = connectivityManager;
        mLastSyncFinishTime = lastSyncFinishTime;

        initializeObservers();
    }

    private void initializeObservers() {
        // Raw observer type, so onNotify receives the base DarioNotification and the handler
        // checks the concrete type itself.
        mEventAddedObserver = new DarioNotificationObserver(
                this, DarioNotificationSyncNewEventAdded.class) {
            @Override
            public void onNotify(DarioNotification event) {
                checkIfShouldSyncOnEventAdded(event);
            }
        };

        mChangeScenarioObserver = new DarioNotificationObserver(
                this, DarioNotificationSyncChangeScenario.class) {
            @Override
            public void onNotify(DarioNotification event) {
                changeSyncScenario();
            }
        };

        mSyncFinishedObserver = new DarioNotificationObserver<DarioNotificationSyncFinished>(
                this, DarioNotificationSyncFinished.class) {
            @Override
            public void onNotify(DarioNotificationSyncFinished event) {

                // A zero time is ignored, so a sync that reports no success keeps the previous
                // finish time instead of resetting it.
                if(event.syncStats.lastSuccessSyncTimeMillis != 0) {
                    mLastSyncFinishTime = event.syncStats.lastSuccessSyncTimeMillis;
                }
            }
        };

        // Each observer is owned by this instance; unregisterObservers removes them by the same
        // owner and notification classes.
        Dario.getNotificationManager().registerObserver(mEventAddedObserver);
        Dario.getNotificationManager().registerObserver(mChangeScenarioObserver);
        Dario.getNotificationManager().registerObserver(mSyncFinishedObserver);
    }

    public void unregisterObservers(){
        Dario.getNotificationManager().removeObserversForOwner(this, DarioNotificationSyncFinished.class);
        Dario.getNotificationManager().removeObserversForOwner(this, DarioNotificationSyncChangeScenario.class);
        Dario.getNotificationManager().removeObserversForOwner(this, DarioNotificationSyncNewEventAdded.class);
    }

    private void changeSyncScenario() {
        // Background state or no network both map to NO_INTERNET; otherwise a mobile connection
        // gives LIMITED_INTERNET and any other type gives UNLIMITED_INTERNET.
        SyncScenario scenario = SyncScenario.NO_INTERNET;

        if(Dario.getInstance().isAppInBackgroundState() == false
                && NetworkUtils.isNetworkAvailable(mConnectivityManger)) {
            if (isInternetLimited()) {
                scenario = SyncScenario.LIMITED_INTERNET;
            } else {
                scenario = SyncScenario.UNLIMITED_INTERNET;
            }
        }

        // Rescheduling only on a real change keeps repeated notifications with the same state from
        // restarting the countdown and pushing the next run back.
        if (mSyncScenario != scenario) {
            mSyncScenario = scenario;
            runScenarioTask(mSyncScenario.getFirstExecutionDelay());
        }
    }

    private void runScenarioTask(long firstDelay) {
        // A TimerTask cannot be scheduled twice, so the old one is cancelled and a fresh task
        // object is built for each schedule.
        stopScenarioTask();

        switch (mSyncScenario) {

            case UNLIMITED_INTERNET:
                mRunScenarioTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        syncIfNetworkIsAvailable();
                    }
                };
                break;

            case LIMITED_INTERNET:
                mRunScenarioTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        long lastSyncFinishTimeMs = mLastSyncFinishTime == null
                                ? 0
                                : mLastSyncFinishTime.longValue();

                        long timePassedFromLastSync = System.currentTimeMillis() - lastSyncFinishTimeMs;

                        // Once 600000 ms have passed since the last finish, this syncs whatever
                        // the event count; otherwise it needs both enough uncommitted events and a
                        // full sync interval. Example: last finish 400000 ms ago, interval 300000
                        // ms, threshold 5 and 3 new events gives no sync; with 5 events it syncs.
                        final int SYNC_APP_KILL_EVENTS_THRESHOLD = 600000;

                        // A null event count gives threshold 0, so only the interval check
                        // decides.
                        int eventsCountThreshold = mSyncScenario.getEventsCount() == null
                                ? 0
                                : mSyncScenario.getEventsCount().intValue();

                        if(timePassedFromLastSync >= SYNC_APP_KILL_EVENTS_THRESHOLD
                                || ((getNewEventsCount() >= eventsCountThreshold)
                                    && (timePassedFromLastSync >= mSyncScenario.getSyncInterval()))) {
                            syncIfNetworkIsAvailable();
                        }
                    }
                };
                break;

            case NO_INTERNET:
                mRunScenarioTimerTask = new TimerTask() {
                    @Override
                    public void run() {

                        // no successful sync within the last 3 days
                        if(mLastSyncFinishTime == null
                                || System.currentTimeMillis() - mLastSyncFinishTime >= 259200000L) {
                            // Argument 1 is used for the overdue case; returning here keeps the
                            // argument-0 alert from also firing on the same run.
                            Dario.getNotificationManager().broadcast(
                                    new DarioNotificationSyncAlert(null, 1));
                            return;
                        }

                        final int syncEventsThreshold = mSyncScenario == null ||
                                mSyncScenario.getEventsCount() == null ? 0 : mSyncScenario.getEventsCount();

                        // Otherwise an alert with argument 0 is broadcast once enough uncommitted
                        // events exist; with no event count set the threshold is 0 and it fires on
                        // every run.
                        if(getNewEventsCount() >= syncEventsThreshold) {
                            Dario.getNotificationManager().broadcast(
                                    new DarioNotificationSyncAlert(null, 0));
                        }
                    }
                };
                break;

            // An unhandled scenario leaves nothing scheduled, since the previous task was already
            // stopped above.
            default:
                return;
        }

        try {
            // Runs first after firstDelay ms and then every getSyncInterval ms on the Timer's own
            // thread.
            mTimer.schedule(mRunScenarioTimerTask, firstDelay, mSyncScenario.getSyncInterval());
        } catch (IllegalStateException illegalEx) {
            DarioUtils.logE(illegalEx.toString());

            // create a new Timer, and try again to schedule task
            mTimer = new Timer("SyncScenarioManagerTimer");
            mTimer.schedule(mRunScenarioTimerTask, firstDelay, mSyncScenario.getSyncInterval());
        }
    }

    public  void stopScenarioTask() {
        // perform cleanup of previously stopped tasks
        mTimer.purge();

        // The purge runs before this cancel, so the task cancelled here only leaves the timer
        // queue on a later call.
        if(mRunScenarioTimerTask != null) {
            mRunScenarioTimerTask.cancel();
            mRunScenarioTimerTask = null;
        }
    }

    private boolean isInternetLimited() {
        return mConnectivityManger.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private void syncIfNetworkIsAvailable() {
        // Only broadcasts a start-sync request; the sync itself is done by whoever observes
        // DarioNotificationSyncNeedStartSync.
        if (NetworkUtils.isNetworkAvailable(mConnectivityManger)) {
            Dario.getNotificationManager().broadcast(new DarioNotificationSyncNeedStartSync(null));
        }
    }

    /**
     * Synchronized so that calls of this method on one instance do not overlap. Transaction events
     * request a sync at once. Other events run the current task body directly on the calling
     * thread once the uncommitted count reaches the scenario's limit, so that task's own checks
     * (interval, alerts) still apply.
     */
    private synchronized void checkIfShouldSyncOnEventAdded(DarioNotification event) {

        if(event instanceof DarioNotificationSyncNewEventAdded
                && ((DarioNotificationSyncNewEventAdded)event).getEvent() instanceof DarioEventTransaction){
            syncIfNetworkIsAvailable();
        }else if (mSyncScenario != null) {
            Integer eventsLimit = mSyncScenario.getEventsCount();

            if(eventsLimit != null && eventsLimit <= getNewEventsCount()){

                if (mRunScenarioTimerTask != null) {
                    mRunScenarioTimerTask.run();
                }
            }
        }
    }

    /**
     * Rebuilding the task with the sync interval as its first delay pushes the next run later.
     */
    public void delayNextCall() {
        // With no scenario yet, this computes one, which schedules using the scenario's first
        // delay rather than the sync interval.
        if (mSyncScenario == null) {
            changeSyncScenario();
        } else {
            runScenarioTask(mSyncScenario.getSyncInterval());
        }
    }

    private int getNewEventsCount() {

        DBAdapter darioDbAdapter = DBAdapter.getInstance(Dario.getInstance());

        // A missing adapter counts as zero new events; the long count is narrowed to int.
        return darioDbAdapter == null
                ? 0
                : (int)darioDbAdapter.getUncommittedEventsCount();
    }
}
