/*
 * Reads a message's text and id from JSON, with library defaults when missing.
 */
package com.lorvivel.sync;

import org.json.JSONObject;

public final class TextMessage {
    public String text;
    public int messageId;
    public TextMessage(JSONObject json) {
        text = json.optString("text");
        messageId = json.optInt("messageId");
    }
}
