package com.lorvivel.core.data.collectors.receivers;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.data.providers.DataProvider;
import com.lorvivel.core.monitoring.MonitorAction;
import com.lorvivel.core.monitoring.SystemMonitor;
import com.lorvivel.ratatouille.channels.ActivityRecognitionChannelData;
import com.lorvivel.ratatouille.channels.RatatouilleChannelName;
import com.lorvivel.sync.ActivityRecognitionTable;
import com.lorvivel.sync.ActivityRecord;
import com.lorvivel.sync.BroadcastHelper;
import com.lorvivel.sync.ContextWakeup;
import com.lorvivel.sync.DataProviderRegistry;
import com.lorvivel.sync.StepsCollector;
import com.lorvivel.sync.StepsProvider;
import com.lorvivel.sync.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores activity recognition results at a limited rate and updates the activity channel. It also
 * records steps and may pass the activity to the wakeup handler.
 */
public class GoogleARReceiver extends BroadcastReceiver {

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onReceive(Context context, Intent intent) {
        // A non-zero count from syncProvider causes a new StepsProvider to be registered.
        DataProviderRegistry registry = DataProviderRegistry.getInstance();
        int providersCount = registry.syncProvider(true, DataProvider.DataType.STEPS, null);
        if (providersCount != 0) {
            DataProviderRegistry.getInstance().registerProvider(new StepsProvider(context.getApplicationContext()));
        }

        // The monitor records this call's outcome: failure for a missing intent or session,
        // success once an activity is stored.
        SystemMonitor systemMonitor = new SystemMonitor();
        systemMonitor.setAction(MonitorAction.DATA_COLLECTION, SystemMonitor.ActionType.AR);

        Logger logger = Logger.getInstance(context);
        logger.log(Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.AR, "GoogleARReceiver", "onReceive()", intent.getAction());

        if (intent == null) {
            logger.log(Logger.Level.WARNING, Logger.Category.DATA, Logger.Type.AR, "GoogleARReceiver", "onReceive()", "Received nullable intent (Activity Recognition)");
            systemMonitor.setFailure("Received null intent", 1234, SystemMonitor.Info.NO_DATA);
            return;
        }

        // Nothing is stored, and the last activity is not updated, without an active session.
        if (!BroadcastHelper.hasActiveSession(context.getApplicationContext())) {
            logger.log(Logger.Level.WARNING, Logger.Category.DATA, Logger.Type.AR, "GoogleARReceiver", "onReceive()", "User logged out");
            systemMonitor.setFailure("User not logged in", 1234, SystemMonitor.Info.NOT_LOGGED_IN);
            return;
        }

        // Null when there is no result or extraction threw. In that case nothing below runs,
        // including storing steps.
        ActivityRecord activityRecord = extractActivity(context.getApplicationContext(), intent);
        if (activityRecord != null) {
            String accessFine = "android.permission.ACCESS_FINE_LOCATION";
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            boolean failed = preferences.getBoolean("KEY_LOC_GOOGLE_API_CLIENT_FAILED", false);
            if (failed && ActivityCompat.checkSelfPermission(context.getApplicationContext(), accessFine) == 0) {
                preferences.edit().putBoolean("KEY_LOC_GOOGLE_API_CLIENT_FAILED", true).commit();
            }

            // With no stored time the default is now, so delta is 0. The first result is then
            // stored only if its type differs from the stored last type, which defaults to 3.
            long lastActivityStoringTime = preferences.getLong("LAST_ACTIVITY_STORING_TIME", System.currentTimeMillis());
            long delta = System.currentTimeMillis() - lastActivityStoringTime;
            int oldActivityType = preferences.getInt("KEY_LAST_ACTIVITY_DETECTED", 3);
            boolean changedActivity = oldActivityType != activityRecord.activityType;

            // The same type is stored at most once per minute (60000 ms), and a type change is
            // always stored. E.g. the same type 40 s after the last store is skipped.
            if (delta >= TimeUnit.MINUTES.toMillis(1L) || changedActivity) {
                ActivityRecognitionTable.getInstance();
                ActivityRecognitionTable.insertActivity(context.getApplicationContext(), activityRecord);
                systemMonitor.succeed(context, SystemMonitor.Info.COMPLETE);
                Tracker tracker = Tracker.getInstance(context.getApplicationContext());
                if (tracker.ratatouille != null) {
                    tracker.ratatouille.updateChannelData(RatatouilleChannelName.ActivityRecognition,
                            new ActivityRecognitionChannelData(Tracker.toChannelActivity(activityRecord)), null);
                } else {
                    Logger.log(tracker.context.getApplicationContext(), Logger.Level.ERROR, Logger.Category.DEFAULT,
                            Logger.Type.RAT, "Tracker", "updateActivityChannelData()",
                            "Ratatouille instance is null, cannot perform action");
                }
                // The time is updated only when a record is stored, so the minute counts from the
                // last stored record.
                preferences.edit().putLong("LAST_ACTIVITY_STORING_TIME", System.currentTimeMillis()).apply();
            }
            // Steps are stored for every extracted record, regardless of the rate limit.
            StepsCollector.storeSteps(context.getApplicationContext());
            if (activityRecord.activityType != DetectedActivity.STILL) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("com.lorvivel.android.KEY_LAST_TIME_NOT_STILL_ACTIVITY_WAS_DETECTED", System.currentTimeMillis()).apply();
            }

            ContextWakeup activityWakeup = ContextWakeup.getInstance();
            Context appContext = context.getApplicationContext();
            // only these activity types may trigger a wakeup
            if ((activityRecord.activityType == 2 || activityRecord.activityType == 5 || activityRecord.activityType == 7 || activityRecord.activityType == 4) && activityWakeup.isInSuspiciousSleepTime(appContext)) {
                activityWakeup.onWakeUpDetected(appContext, activityRecord);
            }
            // The type is saved even when the record was not stored, so the next result is
            // compared against this one.
            preferences.edit().putInt("KEY_LAST_ACTIVITY_DETECTED", activityRecord.activityType).apply();
        }
    }

    /**
     * Builds a record from the most probable activity. Returns null for a null intent, an intent
     * without a result, or any exception.
     */
    private static ActivityRecord extractActivity(final Context context, Intent intent) {
        if (intent == null) {
            return null;
        }

        try {
            if (!ActivityRecognitionResult.hasResult(intent)) {
                return null;
            }

            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
            List<DetectedActivity> probableActivities = result.getProbableActivities();
            DetectedActivity mostProbable = result.getMostProbableActivity();
            ActivityRecord activityRecord = ActivityRecord.create(context, mostProbable.getType(), mostProbable.getConfidence());
            // The probable list is copied into the record only when it has more than one entry.
            if (probableActivities != null && probableActivities.size() > 1) {

                if (probableActivities != null || !probableActivities.isEmpty()) {
                    for (DetectedActivity activity : probableActivities) {
                        JSONObject obj = new JSONObject();
                        // A JSON error leaves a partly filled object, which is still added.
                        try {
                            obj.put("name", ActivityRecord.getActivityName(activity.getType()));
                            obj.put("activity_type", activity.getType());
                            obj.put("confidence", activity.getConfidence());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        activityRecord.probableActivities.put(obj);

                    }
                }
            }

            Logger.log(context, Logger.Level.DEBUG, Logger.Category.DATA, Logger.Type.AR, "GoogleARReceiver", "extractActivity()", (activityRecord.timestamp + " : " + mostProbable.getType()));
            // For ON_FOOT, the sub-activities are the RUNNING and WALKING entries of the probable
            // list, each with its own confidence. Other types get no sub-activities set.
            if (mostProbable.getType() == DetectedActivity.ON_FOOT) {
                ArrayList<ActivityRecord> subActivities = new ArrayList<ActivityRecord>();
                if (probableActivities != null) {
                    for (DetectedActivity act : probableActivities) {
                        int type = act.getType();
                        if (type != DetectedActivity.RUNNING && type != DetectedActivity.WALKING) {
                            continue;
                        }
                        subActivities.add(ActivityRecord.create(context, act.getType(), act.getConfidence()));
                    }
                }
                activityRecord.setSubActivities(subActivities);
            }

            return activityRecord;
        } catch (Exception ex) {
            Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.RECEIVER, "GoogleARReceiver", "extractActivity()", ex);
            return null;
        }
    }

}
