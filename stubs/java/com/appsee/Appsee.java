/*
 * Stand-in for com.appsee.Appsee (Appsee session-recording analytics SDK, not served by any
 * registry). A plain stand-in, no analytics server: it keeps what it is given (the API key once
 * started, the user id, the current screen, the events and the views to hide from recordings) in
 * the process; events before start are kept too.
 */
package com.appsee;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class Appsee {

    private static String apiKey;
    private static String userId;
    private static String screen;
    private static final List<Map<String, Object>> events = new ArrayList<>();
    private static final Set<View> sensitiveViews = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    private Appsee() {
    }

    public static synchronized void start(String key) {
        apiKey = key;
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    public static synchronized void startScreen(String name) {
        screen = name;
    }

    public static void addEvent(String name) {
        addEvent(name, null);
    }

    public static synchronized void addEvent(String name, Map<String, ? extends Object> properties) {
        Map<String, Object> event = new HashMap<>();
        if (properties != null) {
            event.putAll(properties);
        }
        event.put("event", name);
        event.put("screen", screen);
        events.add(event);
    }

    public static synchronized void markViewAsSensitive(View view) {
        sensitiveViews.add(view);
    }
}
