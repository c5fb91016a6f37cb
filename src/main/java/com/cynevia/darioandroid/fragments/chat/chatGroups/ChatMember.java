package com.cynevia.darioandroid.fragments.chat.chatGroups;

/**
 * A member of a chat group: its identity and the name shown for it.
 */
public class ChatMember {

    private final String identity;
    private final String friendlyName;

    public ChatMember(String identity, String friendlyName) {
        this.identity = identity;
        this.friendlyName = friendlyName;
    }

    public String getIdentity() {
        return identity;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChatMember && identity != null && identity.equals(((ChatMember) o).identity);
    }

    @Override
    public int hashCode() {
        return identity == null ? 0 : identity.hashCode();
    }
}
