/*
 * Stand-in for the Twilio chat back end (Twilio's servers, which the chat SDK talks to): an
 * in-process chat service shared by every ChatClient of the process. It holds the users' friendly
 * names, the channels with their members, messages and each member's consumption index, and the
 * push tokens that clients register. Channels are made by the back end, not the app: tests and the
 * start create them here, and may post messages as another member (a coach).
 */
package com.twilio.chat;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ChatServer {

    private static ChatServer instance;

    private final Map<String, ChannelData> channels = new LinkedHashMap<>();
    private final Map<String, String> friendlyNames = new HashMap<>();
    private final Map<String, Set<String>> pushTokens = new HashMap<>();
    private final List<ChatClient> clients = new CopyOnWriteArrayList<>();

    static final class ChannelData {
        final String sid;
        final String uniqueName;
        final String friendlyName;
        final String attributes;
        final Set<String> members = new LinkedHashSet<>();
        final List<Message> messages = new ArrayList<>();
        final Map<String, Long> consumedIndex = new HashMap<>();

        ChannelData(String sid, String uniqueName, String friendlyName, String attributes) {
            this.sid = sid;
            this.uniqueName = uniqueName;
            this.friendlyName = friendlyName;
            this.attributes = attributes;
        }
    }

    private ChatServer() {
    }

    public static synchronized ChatServer get() {
        if (instance == null) {
            instance = new ChatServer();
        }
        return instance;
    }

    /** Creates a channel with the given members; attributes is a JSON object text or null. Returns its sid. */
    public synchronized String createChannel(String uniqueName, String friendlyName, String attributes,
                                             String... memberIdentities) {
        if (attributes != null) {
            try {
                new JSONObject(attributes);
            } catch (JSONException e) {
                throw new IllegalArgumentException("attributes must be a JSON object: " + attributes, e);
            }
        }
        String sid = "CH" + UUID.randomUUID().toString().replace("-", "");
        ChannelData channel = new ChannelData(sid, uniqueName, friendlyName, attributes);
        channel.members.addAll(Arrays.asList(memberIdentities));
        channels.put(sid, channel);
        return sid;
    }

    public synchronized void setFriendlyName(String identity, String friendlyName) {
        friendlyNames.put(identity, friendlyName);
    }

    /** A message from a member that has no client in this process (for example the coach). */
    public void postMessage(String channelSid, String author, String body) {
        addMessage(channelSid, author, body);
    }

    /** The push tokens that the clients of this identity registered and did not unregister. */
    public synchronized Set<String> getPushTokens(String identity) {
        Set<String> tokens = pushTokens.get(identity);
        return tokens == null ? Collections.<String>emptySet() : new LinkedHashSet<>(tokens);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    synchronized ChannelData channel(String sid) {
        ChannelData channel = channels.get(sid);
        if (channel == null) {
            throw new IllegalStateException("No channel " + sid);
        }
        return channel;
    }

    synchronized List<String> channelsOf(String identity) {
        List<String> sids = new ArrayList<>();
        for (ChannelData channel : channels.values()) {
            if (channel.members.contains(identity)) {
                sids.add(channel.sid);
            }
        }
        return sids;
    }

    synchronized List<String> membersOf(String sid) {
        return new ArrayList<>(channel(sid).members);
    }

    synchronized String friendlyNameOf(String identity) {
        return friendlyNames.get(identity);
    }

    Message addMessage(String sid, String author, String body) {
        Message message;
        synchronized (this) {
            ChannelData channel = channel(sid);
            if (!channel.members.contains(author)) {
                throw new IllegalStateException(author + " is not a member of " + sid);
            }
            message = new Message(sid, channel.messages.size(), author, body, new Date());
            channel.messages.add(message);
        }
        for (ChatClient client : clients) {
            client.deliver(message);
        }
        return message;
    }

    /** Up to count messages with an index up to and including lastIndex, oldest first. */
    synchronized List<Message> messages(String sid, long lastIndex, int count) {
        List<Message> all = channel(sid).messages;
        int end = (int) Math.max(0, Math.min(all.size(), lastIndex + 1));
        return new ArrayList<>(all.subList(Math.max(0, end - count), end));
    }

    synchronized long lastIndex(String sid) {
        return channel(sid).messages.size() - 1;
    }

    /** Messages after the member's consumption index; all of them while it was never set. */
    synchronized long unconsumedCount(String sid, String identity) {
        ChannelData channel = channel(sid);
        Long consumed = channel.consumedIndex.get(identity);
        return channel.messages.size() - (consumed == null ? 0 : Math.min(consumed + 1, channel.messages.size()));
    }

    synchronized void setConsumedIndex(String sid, String identity, long index) {
        channel(sid).consumedIndex.put(identity, index);
    }

    void connect(ChatClient client) {
        clients.add(client);
    }

    void disconnect(ChatClient client) {
        clients.remove(client);
    }

    synchronized void registerPushToken(String identity, String token) {
        Set<String> tokens = pushTokens.get(identity);
        if (tokens == null) {
            tokens = new LinkedHashSet<>();
            pushTokens.put(identity, tokens);
        }
        tokens.add(token);
    }

    synchronized void unregisterPushToken(String identity, String token) {
        Set<String> tokens = pushTokens.get(identity);
        if (tokens != null) {
            tokens.remove(token);
        }
    }
}
