package com.lorvivel.android.service.activity;

import android.app.IntentService;
import android.content.Intent;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.sync.ActivityRecord;

import java.util.ArrayList;

/**
 * Target of the minute-boundary intent sent by ActivityRecognitionTimerService with
 * ACTIVITY_TIMER_DONE. lastMinuteTimestamp starts at construction time.
 */
public class ActivityRecognitionIntentService extends IntentService {
    private ArrayList<ActivityRecord> activityDataBuffer = new ArrayList<>();
    private final String currentMinuteKey = "KEY_CURRENT_MINUTE_TIMESTAMP";
    private final String fallbackMinuteKey = "KET_CURRENT_MINUTE_TIMESTAMP";
    private long lastMinuteTimestamp = System.currentTimeMillis();
    private Logger logger;


    public ActivityRecognitionIntentService() {
        super(ActivityRecognitionIntentService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logger = Logger.getInstance(getApplicationContext());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
