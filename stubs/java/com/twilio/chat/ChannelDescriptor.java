/*
 * Stand-in for com.twilio.chat.ChannelDescriptor (Twilio chat SDK, not served by any registry):
 * what the channel list tells about a channel at the time it was fetched, with the member's
 * unconsumed-message count.
 */
package com.twilio.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelDescriptor {

    private final ChatClient client;
    private final String sid;
    private final String friendlyName;
    private final String uniqueName;
    private final String attributes;
    private final long unconsumedMessagesCount;

    ChannelDescriptor(ChatClient client, ChatServer.ChannelData channel, long unconsumedMessagesCount) {
        this.client = client;
        this.sid = channel.sid;
        this.friendlyName = channel.friendlyName;
        this.uniqueName = channel.uniqueName;
        this.attributes = channel.attributes;
        this.unconsumedMessagesCount = unconsumedMessagesCount;
    }

    public String getSid() {
        return sid;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public JSONObject getAttributes() {
        try {
            return attributes == null ? new JSONObject() : new JSONObject(attributes);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public long getUnconsumedMessagesCount() {
        return unconsumedMessagesCount;
    }

    public void getChannel(CallbackListener<Channel> listener) {
        Channel channel = client.channel(sid);
        client.succeed(listener, channel);
        channel.synchronize();
    }
}
