package com.lorvivel.android.service.activity;

import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lorvivel.android.service.BaseService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.sync.ActivityRecord;

import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Schedules at most one timer at a time, firing at the next whole minute. While a timer is
 * pending, ACTIVITY_DATA intents are only parsed.
 */
public class ActivityRecognitionTimerService extends BaseService {

    private ScheduledExecutorService scheduler;
    boolean timerActive = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        timerActive = false;
        if (scheduler != null) {

            // shutdownNow drops a pending timer, so no intent is sent after the service is
            // destroyed.
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    @Override
    final protected void handleIntent(final Intent intent) {
        if (intent != null) {
            if (intent.hasExtra("ACTIVITY_DATA")) {

                final String activityData = intent.getStringExtra("ACTIVITY_DATA");

                try {
                    // Parsing comes before the timer check. Malformed JSON throws into the catch
                    // below, and no timer is started.
                    ActivityRecord activityRecord = new ActivityRecord(getApplicationContext(), new JSONObject(activityData));


                    if (!timerActive) {
                        final long currentTimeMillis = System.currentTimeMillis();
                        final Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(currentTimeMillis);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        calendar.add(Calendar.MINUTE, 1);
                        // Delay to the next whole minute. Example: at mm:45.300 the time truncates
                        // to mm:00.000, plus one minute gives the next mm:00.000, so the delay is
                        // 14,700 ms.
                        final long alarmTimeInMillis = calendar.getTimeInMillis() - currentTimeMillis;


                        // Set before scheduling, so later intents do not schedule a second timer;
                        // the task clears it when it runs.
                        timerActive = true;
                        if (scheduler == null) {
                            scheduler = Executors.newScheduledThreadPool(1);
                        }
                        scheduler.schedule(new Runnable() {
                            @Override
                            public void run() {
                                timerActive = false;
                                Intent timerIntent = new Intent(getApplicationContext(), ActivityRecognitionIntentService.class);
                                timerIntent.putExtra("ACTIVITY_TIMER_DONE", true);
                                startService(timerIntent);
                            }
                        }, alarmTimeInMillis, TimeUnit.MILLISECONDS);
                    }
                } catch (Exception e) {
                    Logger.logException(getApplicationContext(), Logger.Level.WARNING,
                            Logger.Category.SERVICE, getClass().getSimpleName(),
                            "onStartCommand()", e);
                }
            }
        }

    }
}
