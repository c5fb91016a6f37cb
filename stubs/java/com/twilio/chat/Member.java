/*
 * Stand-in for com.twilio.chat.Member (Twilio chat SDK, not served by any registry): one member of
 * a channel of the in-process chat service.
 */
package com.twilio.chat;

public class Member {

    public enum UpdateReason {
        LAST_CONSUMED_MESSAGE_INDEX, LAST_CONSUMPTION_TIMESTAMP, ATTRIBUTES
    }

    private final String identity;

    Member(String identity) {
        this.identity = identity;
    }

    public void getUserDescriptor(final CallbackListener<UserDescriptor> listener) {
        final UserDescriptor descriptor = new UserDescriptor(identity, ChatServer.get().friendlyNameOf(identity));
        ChatServer.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(descriptor);
            }
        });
    }
}
