/*
 * Background handler for an intent whose only effect is one debug log entry, tagged as a location
 * service event, written on the IntentService worker thread each time an intent arrives.
 */
package com.lorvivel.android.service;

import android.app.IntentService;
import android.content.Intent;

import com.lorvivel.android.utils.Logger;

public class ActivityLocationWatchdogIntentService extends IntentService {

    public ActivityLocationWatchdogIntentService() {
        super(ActivityLocationWatchdogIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.log(getApplicationContext(), Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.LOCATION, getClass().getSimpleName(), "onHandleIntent()", null);
    }
}
