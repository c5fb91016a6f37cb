/*
 * Stand-in for com.twilio.chat.UserDescriptor (Twilio chat SDK, not served by any registry): the
 * identity and friendly name of a channel member, as the chat service holds them.
 */
package com.twilio.chat;

public class UserDescriptor {

    private final String identity;
    private final String friendlyName;

    UserDescriptor(String identity, String friendlyName) {
        this.identity = identity;
        this.friendlyName = friendlyName;
    }

    public String getIdentity() {
        return identity;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
