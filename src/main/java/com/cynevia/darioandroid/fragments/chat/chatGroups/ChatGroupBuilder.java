/*
 * Collects chat group fields through chained setters and builds a ChatGroup from them. Any field
 * that is never set stays null, or 0 for the unread count. createChatGroup can be called more than
 * once, and each call makes a new group from the current values.
 */
package com.cynevia.darioandroid.fragments.chat.chatGroups;

public class ChatGroupBuilder {
    private String groupName;
    private String channelUniqueName;
    private long unconsumedMessagesCount;

    private String groupType;
    private String sid;
    private String imageUrl;

    public ChatGroupBuilder setGroupType(String groupType) {
        this.groupType = groupType;
        return this;
    }


    public ChatGroupBuilder setGroupName(String groupName) {
        this.groupName = groupName;
        return this;
    }

    public ChatGroupBuilder setChannelUniqueName(String channelUniqueName) {
        this.channelUniqueName = channelUniqueName;
        return this;
    }

    public ChatGroupBuilder setGroupImageUrl(String url) {
        this.imageUrl = url;
        return this;
    }

    public ChatGroupBuilder setUnconsumedMessagesCount(long unconsumedMessagesCount) {
        this.unconsumedMessagesCount = unconsumedMessagesCount;
        return this;
    }

    public ChatGroup createChatGroup() {
        // The argument order must match the ChatGroup constructor, where the type comes before the
        // sid.
        return new ChatGroup(groupName, channelUniqueName, unconsumedMessagesCount, groupType, sid, imageUrl);
    }

    public ChatGroupBuilder setChannelSid(String sid) {
        this.sid=sid;
        return this;
    }
}
