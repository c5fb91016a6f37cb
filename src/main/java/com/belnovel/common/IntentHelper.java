package com.belnovel.common;

import android.content.Intent;

import java.io.Serializable;

/**
 * Reads typed extras from intents.
 */
public final class IntentHelper {

    private IntentHelper() {
    }

    /**
     * Returns the serializable extra under key when it is of the given type, or null when it is
     * missing or of another type.
     */
    public static <T> T parseSerializable(Intent intent, String key, Class<T> type) {
        Serializable value = intent.getSerializableExtra(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
