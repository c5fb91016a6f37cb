/*
 * Stand-in for com.twilio.chat.Channel (Twilio chat SDK, not served by any registry): a channel of
 * the in-process chat service as one client sees it. It synchronizes (status ALL) right after it
 * is first fetched through its descriptor, and tells its listeners, on the main looper, about that
 * and about every message added to the channel.
 */
package com.twilio.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Channel {

    public enum ChannelStatus {
        INVITED, JOINED, NOT_PARTICIPATING
    }

    public enum SynchronizationStatus {
        NONE, IDENTIFIER, METADATA, ALL, FAILED
    }

    public enum UpdateReason {
        ATTRIBUTES, FRIENDLY_NAME, UNIQUE_NAME, STATUS, LAST_MESSAGE, LAST_CONSUMED_MESSAGE_INDEX,
        UNCONSUMED_MESSAGES_COUNT;

        public int getValue() {
            return ordinal();
        }
    }

    private final ChatClient client;
    private final String sid;
    private final Messages messages;
    private final List<ChannelListener> listeners = new CopyOnWriteArrayList<>();
    private volatile SynchronizationStatus synchronizationStatus = SynchronizationStatus.METADATA;

    Channel(ChatClient client, String sid) {
        this.client = client;
        this.sid = sid;
        this.messages = new Messages(client, sid);
    }

    public String getSid() {
        return sid;
    }

    public String getFriendlyName() {
        return ChatServer.get().channel(sid).friendlyName;
    }

    public String getUniqueName() {
        return ChatServer.get().channel(sid).uniqueName;
    }

    public JSONObject getAttributes() throws JSONException {
        String attributes = ChatServer.get().channel(sid).attributes;
        return attributes == null ? new JSONObject() : new JSONObject(attributes);
    }

    public ChannelStatus getStatus() {
        return ChatServer.get().membersOf(sid).contains(client.getMyIdentity())
                ? ChannelStatus.JOINED : ChannelStatus.NOT_PARTICIPATING;
    }

    public SynchronizationStatus getSynchronizationStatus() {
        return synchronizationStatus;
    }

    public Messages getMessages() {
        return messages;
    }

    public Members getMembers() {
        return new Members(sid);
    }

    public void addListener(ChannelListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ChannelListener listener) {
        listeners.remove(listener);
    }

    /** Posted after the channel was handed out, so listeners added with it hear the change. */
    void synchronize() {
        ChatServer.post(new Runnable() {
            @Override
            public void run() {
                if (synchronizationStatus != SynchronizationStatus.ALL) {
                    synchronizationStatus = SynchronizationStatus.ALL;
                    for (ChannelListener listener : listeners) {
                        listener.onSynchronizationChanged(Channel.this);
                    }
                }
            }
        });
    }

    void deliver(final Message message) {
        ChatServer.post(new Runnable() {
            @Override
            public void run() {
                for (ChannelListener listener : listeners) {
                    listener.onMessageAdded(message);
                }
            }
        });
    }

    @Override
    public String toString() {
        return "Channel { sid = " + sid + " }";
    }
}
