/*
 * Stand-in for com.twilio.chat.ChatClient (Twilio chat SDK, not served by any registry): a client
 * of the in-process chat service (ChatServer). It is created from an access token, a JWT whose
 * payload names the user in grants.identity and may carry an expiry (exp, seconds); the signature
 * is not checked. Once created it connects, and its listener hears that on the main looper.
 */
package com.twilio.chat;

import android.content.Context;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ChatClient {

    public enum ConnectionState {
        CONNECTING, CONNECTED, DISCONNECTED, DENIED, FATAL_ERROR
    }

    public enum SynchronizationStatus {
        STARTED, CHANNELS_COMPLETED, COMPLETED, FAILED
    }

    public static class Properties {
        private final String region;

        Properties(String region) {
            this.region = region;
        }

        public static class Builder {
            private String region = "us1";

            public Builder setRegion(String region) {
                this.region = region;
                return this;
            }

            public Properties createProperties() {
                return new Properties(region);
            }
        }
    }

    private final String identity;
    private final Channels channels;
    private final Map<String, Channel> channelObjects = new HashMap<>();
    private volatile ChatClientListener listener;
    private volatile ConnectionState connectionState = ConnectionState.CONNECTING;

    private ChatClient(String identity) {
        this.identity = identity;
        this.channels = new Channels(this);
    }

    public static void create(Context context, String accessToken, Properties properties,
                              final CallbackListener<ChatClient> listener) {
        String problem = checkToken(accessToken, null);
        if (problem != null) {
            fail(listener, 20101, problem);
            return;
        }
        final ChatClient client = new ChatClient(identityOf(accessToken));
        ChatServer.get().connect(client);
        succeed(listener, client);
        ChatServer.post(new Runnable() {
            @Override
            public void run() {
                if (client.connectionState == ConnectionState.CONNECTING) {
                    client.connectionState = ConnectionState.CONNECTED;
                    ChatClientListener current = client.listener;
                    if (current != null) {
                        current.onConnectionStateChange(ConnectionState.CONNECTED);
                        current.onClientSynchronization(SynchronizationStatus.COMPLETED);
                    }
                }
            }
        });
    }

    public String getMyIdentity() {
        return identity;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    public Channels getChannels() {
        return channels;
    }

    public void setListener(ChatClientListener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        listener = null;
    }

    /** The new token must be valid and name the same user. */
    public void updateToken(String accessToken, StatusListener statusListener) {
        String problem = checkToken(accessToken, identity);
        if (problem != null) {
            fail(statusListener, 20101, problem);
        } else {
            succeed(statusListener);
        }
    }

    /** Records the push token with the chat service for this user. */
    public void registerFCMToken(String token, StatusListener statusListener) {
        if (token == null || token.isEmpty()) {
            fail(statusListener, 20001, "Push token is empty");
            return;
        }
        ChatServer.get().registerPushToken(identity, token);
        succeed(statusListener);
        ChatServer.post(new Runnable() {
            @Override
            public void run() {
                ChatClientListener current = listener;
                if (current != null) {
                    current.onNotificationSubscribed();
                }
            }
        });
    }

    public void unregisterFCMToken(String token, StatusListener statusListener) {
        ChatServer.get().unregisterPushToken(identity, token);
        succeed(statusListener);
    }

    /** A new-message push becomes onNotification(channel sid, message index) for the listener. */
    public void handleNotification(final NotificationPayload payload) {
        if (payload.getType() != NotificationPayload.Type.NEW_MESSAGE) {
            return;
        }
        ChatServer.post(new Runnable() {
            @Override
            public void run() {
                ChatClientListener current = listener;
                if (current != null) {
                    current.onNotification(payload.getChannelSid(), payload.getMessageIndex());
                }
            }
        });
    }

    public void shutdown() {
        connectionState = ConnectionState.DISCONNECTED;
        listener = null;
        ChatServer.get().disconnect(this);
    }

    synchronized Channel channel(String sid) {
        Channel channel = channelObjects.get(sid);
        if (channel == null) {
            ChatServer.get().channel(sid);
            channel = new Channel(this, sid);
            channelObjects.put(sid, channel);
        }
        return channel;
    }

    void deliver(Message message) {
        Channel channel;
        synchronized (this) {
            channel = channelObjects.get(message.getChannelSid());
        }
        if (channel != null) {
            channel.deliver(message);
        }
    }

    static <T> void succeed(final CallbackListener<T> listener, final T result) {
        ChatServer.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        });
    }

    static void succeed(final StatusListener listener) {
        ChatServer.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }

    static void fail(final CallbackListener<?> listener, int code, String message) {
        final ErrorInfo error = new ErrorInfo(code, message);
        ChatServer.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    static void fail(final StatusListener listener, int code, String message) {
        final ErrorInfo error = new ErrorInfo(code, message);
        ChatServer.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    /** Null when the token is usable (and names expectedIdentity, if given), else why not. */
    private static String checkToken(String token, String expectedIdentity) {
        JSONObject payload = payloadOf(token);
        String identity = payload == null || payload.optJSONObject("grants") == null
                ? "" : payload.optJSONObject("grants").optString("identity");
        if (identity.isEmpty()) {
            return "Invalid Access Token";
        }
        if (payload.optLong("exp", Long.MAX_VALUE / 1000) * 1000 <= System.currentTimeMillis()) {
            return "Access Token expired or expiration date invalid";
        }
        if (expectedIdentity != null && !expectedIdentity.equals(identity)) {
            return "Access Token is for another identity";
        }
        return null;
    }

    private static String identityOf(String token) {
        return payloadOf(token).optJSONObject("grants").optString("identity");
    }

    private static JSONObject payloadOf(String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            byte[] json = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            return new JSONObject(new String(json, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }
}
