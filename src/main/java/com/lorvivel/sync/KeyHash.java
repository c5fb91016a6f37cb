/*
 * Reads a key hash's value and lorvivelId from JSON; a null object leaves both fields null.
 */
package com.lorvivel.sync;

import org.json.JSONObject;

public final class KeyHash {

    public String value;
    public String lorvivelId;

    public KeyHash(JSONObject hash) {
        if (hash != null) {
            this.value = hash.optString("value");
            this.lorvivelId = hash.optString("lorvivelId");
        }
    }
}
