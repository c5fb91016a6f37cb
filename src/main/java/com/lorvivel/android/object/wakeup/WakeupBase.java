/*
 * Tracks whether a wake-up has been recorded today and records detected wake-ups.
 * isInSuspiciousSleepTime reads and writes the last wake-up time in LorvivelPreferences to decide
 * whether the present morning moment counts as a new wake-up. onWakeUpDetected stores the
 * activity, notifies the tracker with a wake-up event, requests a server sync and pushes the
 * activity to channel data. Both methods report their steps through logWakeupState.
 */
package com.lorvivel.android.object.wakeup;

import android.content.Context;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.sync.ActivityRecognitionTable;
import com.lorvivel.sync.ActivityRecord;
import com.lorvivel.sync.DataCollectionUtils;
import com.lorvivel.sync.DetectedEvent;
import com.lorvivel.sync.LorvivelPreferences;
import com.lorvivel.sync.TimeUtils;
import com.lorvivel.sync.Tracker;

import java.util.ArrayList;
import java.util.Calendar;

public class WakeupBase {

    /**
     * Labels written to the debug log; the wakeup constant is the fixed prefix of every message
     * and the others name the step reached.
     */
    public enum StateValues {
        wakeup,
        notReceivedWakeupToday,
        receivedWakeupAlready,
        generateWakeup,
        screenWasTurnedOn,
        inSuspiciousSleepTime_NoARForLast1Hour,
        inSuspiciousSleepTime_Between4am12pm,
        startHighAlertMode,
        finishHighAlertMode,
        initWakeUpTimeToLoginTime,
    }

    /**
     * Handles wake up detection
     */
    public final void onWakeUpDetected(Context context, ActivityRecord activityItem) {

        logWakeupState(context, Logger.Category.DEFAULT, StateValues.generateWakeup, "onWakeUpDetected()");

        ActivityRecognitionTable.getInstance().insertActivity(context, activityItem);

        DetectedEvent event = new DetectedEvent();
        event.unit = "userWokeUp";
        // Event time is in seconds (millis / 1000), while the wake-up time that
        // isInSuspiciousSleepTime stores in preferences is in milliseconds.
        event.timestamp = System.currentTimeMillis() / 1000L;
        event.name = "E0033";
        Tracker.getInstance(context).notifyEventReceived(event, false);
        DataCollectionUtils.syncWithServerIfNecessary(context, true, SyncSource.WakeUp, null);
        ArrayList<ActivityRecord> activityItems = new ArrayList<>();
        activityItems.add(activityItem);
        Tracker.getInstance(context).updateActivityChannelData(activityItems);
    }

    public final boolean isInSuspiciousSleepTime(Context context) {

        boolean result = false;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Only hours 4 to 11 qualify: at 11:59 HOUR_OF_DAY is 11 and the check goes on, at 12:00
        // it is 12 and the method returns false without touching preferences.
        if (hour >= 4 && hour < 12) {

            logWakeupState(context, Logger.Category.DEFAULT, StateValues.inSuspiciousSleepTime_Between4am12pm, "inSuspiciousSleepTime()");

            long lastTimeWokeUpRecorded = LorvivelPreferences.getInstance(context).getLastWokeUpTime();
            if (lastTimeWokeUpRecorded == -1) {
                //init lastTimeWokeUpRecorded to login timestamp (if user logged in today),
                //to prevent waking up twice today
                long loginTime = LorvivelPreferences.getInstance(context).getLoginTime();
                if (loginTime != -1) {
                    // Example: a login at 07:00 today and a call at 08:00 seed the stored time
                    // with 07:00, so notReceivedWakeupToday is false and no wake-up is generated
                    // that morning.
                    if (TimeUtils.isToday(loginTime)) {
                        logWakeupState(context, Logger.Category.DEFAULT, StateValues.initWakeUpTimeToLoginTime, "getLastTimeWokeUpRecorded()");
                        lastTimeWokeUpRecorded = loginTime;
                        LorvivelPreferences.getInstance(context).setLastWokeUpTime(lastTimeWokeUpRecorded);
                    }
                    // When the login was not today nothing was written, so the reread value stays
                    // unset and counts as no wake-up today.
                    lastTimeWokeUpRecorded = LorvivelPreferences.getInstance(context).getLastWokeUpTime();
                }
            } else {
                lastTimeWokeUpRecorded = LorvivelPreferences.getInstance(context).getLastWokeUpTime();
            }

            boolean notReceivedWakeupToday = lastTimeWokeUpRecorded <= 0 || !TimeUtils.isToday(lastTimeWokeUpRecorded);

            logWakeupState(context, Logger.Category.DEFAULT, notReceivedWakeupToday ? StateValues.notReceivedWakeupToday : StateValues.receivedWakeupAlready,
                    "inSuspiciousSleepTime()");
            result = notReceivedWakeupToday;
            // Writing the current time makes this a once-per-day gate: the first qualifying call
            // returns true, and later calls the same day find today's time and return false.
            if (result) {
                LorvivelPreferences.getInstance(context).setLastWokeUpTime(System.currentTimeMillis());
            }
        }

        return result;
    }

    private void logWakeupState(Context context, Logger.Category category, StateValues state, String methodName) {

        // Builds a message such as "wakeup : generateWakeup"; getSimpleName reports the runtime
        // class, so a subclass logs under its own name.
        final String state_ = new StringBuilder(StateValues.wakeup.name()).append(" : ").append(state).toString();

        Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, category, Logger.Type.WAKEUP,
                this.getClass().getSimpleName(), methodName, state_);
    }
}
