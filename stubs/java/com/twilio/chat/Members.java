/*
 * Stand-in for com.twilio.chat.Members (Twilio chat SDK, not served by any registry): the members
 * of a channel of the in-process chat service.
 */
package com.twilio.chat;

import java.util.ArrayList;
import java.util.List;

public class Members {

    private final String channelSid;

    Members(String channelSid) {
        this.channelSid = channelSid;
    }

    public List<Member> getMembersList() {
        List<Member> members = new ArrayList<>();
        for (String identity : ChatServer.get().membersOf(channelSid)) {
            members.add(new Member(identity));
        }
        return members;
    }
}
