/*
 * Stand-in for com.twilio.chat.User (Twilio chat SDK, not served by any registry): a chat user as
 * client events name it.
 */
package com.twilio.chat;

public class User {

    public enum UpdateReason {
        FRIENDLY_NAME, ATTRIBUTES, REACHABILITY_ONLINE, REACHABILITY_NOTIFIABLE
    }

    private final String friendlyName;

    User(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
