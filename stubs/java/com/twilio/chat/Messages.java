/*
 * Stand-in for com.twilio.chat.Messages (Twilio chat SDK, not served by any registry): the
 * messages of one channel, as the member behind the client sees them.
 */
package com.twilio.chat;

import java.util.List;

public class Messages {

    private final ChatClient client;
    private final String channelSid;

    Messages(ChatClient client, String channelSid) {
        this.client = client;
        this.channelSid = channelSid;
    }

    /** Adds the message to the channel; every listener of the channel gets onMessageAdded. */
    public void sendMessage(final Message.Options options, final CallbackListener<Message> listener) {
        if (options.body == null || options.body.isEmpty()) {
            client.fail(listener, 50001, "Message body is empty");
            return;
        }
        final Message message = ChatServer.get().addMessage(channelSid, client.getMyIdentity(), options.body);
        client.succeed(listener, message);
    }

    public void getLastMessages(int count, CallbackListener<List<Message>> listener) {
        ChatServer server = ChatServer.get();
        client.succeed(listener, server.messages(channelSid, server.lastIndex(channelSid), count));
    }

    /** Up to count messages up to and including the given index, oldest first. */
    public void getMessagesBefore(long index, int count, CallbackListener<List<Message>> listener) {
        client.succeed(listener, ChatServer.get().messages(channelSid, index, count));
    }

    /** Answers the number of messages that are still unconsumed. */
    public void setLastConsumedMessageIndexWithResult(long index, CallbackListener<Long> listener) {
        ChatServer server = ChatServer.get();
        server.setConsumedIndex(channelSid, client.getMyIdentity(), index);
        client.succeed(listener, server.unconsumedCount(channelSid, client.getMyIdentity()));
    }

    public void setAllMessagesConsumedWithResult(CallbackListener<Long> listener) {
        setLastConsumedMessageIndexWithResult(ChatServer.get().lastIndex(channelSid), listener);
    }
}
