/*
 * Wraps a JSON activity event and passes context and JSON to the base event.
 */
package com.lorvivel.sync;

import android.content.Context;

import org.json.JSONObject;

public final class ActivityEvent extends Event {

    public ActivityEvent(Context context, JSONObject event) {
        super(context, event);
    }
}
