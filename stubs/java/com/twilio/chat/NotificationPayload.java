/*
 * Stand-in for com.twilio.chat.NotificationPayload (Twilio chat SDK, not served by any registry):
 * reads the data of a chat push: "twi_message_type" (twilio.channel.new_message,
 * twilio.channel.added_to_channel, twilio.channel.invited_to_channel,
 * twilio.channel.removed_from_channel), "channel_id", "twi_body" and "message_index".
 */
package com.twilio.chat;

import java.util.HashMap;
import java.util.Map;

public class NotificationPayload {

    public enum Type {
        UNKNOWN, NEW_MESSAGE, ADDED_TO_CHANNEL, INVITED_TO_CHANNEL, REMOVED_FROM_CHANNEL
    }

    private final Map<String, String> data;

    public NotificationPayload(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    public Type getType() {
        String type = data.get("twi_message_type");
        if ("twilio.channel.new_message".equals(type)) {
            return Type.NEW_MESSAGE;
        } else if ("twilio.channel.added_to_channel".equals(type)) {
            return Type.ADDED_TO_CHANNEL;
        } else if ("twilio.channel.invited_to_channel".equals(type)) {
            return Type.INVITED_TO_CHANNEL;
        } else if ("twilio.channel.removed_from_channel".equals(type)) {
            return Type.REMOVED_FROM_CHANNEL;
        }
        return Type.UNKNOWN;
    }

    public String getChannelSid() {
        return data.get("channel_id");
    }

    public String getBody() {
        return data.get("twi_body");
    }

    String getMessageIndex() {
        return data.get("message_index");
    }
}
