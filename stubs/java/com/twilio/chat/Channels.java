/*
 * Stand-in for com.twilio.chat.Channels (Twilio chat SDK, not served by any registry): the
 * channels of the in-process chat service that the client's identity is a member of.
 */
package com.twilio.chat;

import java.util.ArrayList;
import java.util.List;

public class Channels {

    private final ChatClient client;

    Channels(ChatClient client) {
        this.client = client;
    }

    public void getUserChannelsList(CallbackListener<Paginator<ChannelDescriptor>> listener) {
        ChatServer server = ChatServer.get();
        List<ChannelDescriptor> descriptors = new ArrayList<>();
        for (String sid : server.channelsOf(client.getMyIdentity())) {
            descriptors.add(new ChannelDescriptor(client, server.channel(sid),
                    server.unconsumedCount(sid, client.getMyIdentity())));
        }
        client.succeed(listener, new Paginator<>(descriptors));
    }

    public List<Channel> getSubscribedChannels() {
        List<Channel> channels = new ArrayList<>();
        for (String sid : ChatServer.get().channelsOf(client.getMyIdentity())) {
            channels.add(client.channel(sid));
        }
        return channels;
    }
}
