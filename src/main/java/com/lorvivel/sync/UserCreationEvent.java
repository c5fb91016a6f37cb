package com.lorvivel.sync;

import android.content.Context;

import org.json.JSONObject;

/**
 * A special event marking when user was created.
 */
public final class UserCreationEvent extends Event {

    /**
     * Adds no fields; only the common Event fields are parsed.
     */
    public UserCreationEvent(Context context, JSONObject jsonObject) {
        super(context, jsonObject);
    }
}
