/*
 * Stand-in for com.facebook.appevents.AppEventsLogger (the Facebook SDK's app events, an analytics
 * service that is not rebuilt here): it keeps the events it is given, each with its parameters,
 * in the process.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {

    private static final List<Bundle> events = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Bundle event = parameters == null ? new Bundle() : new Bundle(parameters);
        event.putString("event", eventName);
        synchronized (events) {
            events.add(event);
        }
    }
}
