/*
 * Serializable value for one chat group: its name, sid, unique channel name, unread count, image
 * url and type. Equality and hashing use only the unique channel name, so two instances for the
 * same channel that differ in name or count are equal in sets and lists. The unread count is the
 * only field with a setter. The nested image creator chooses an icon from the type.
 */
package com.cynevia.darioandroid.fragments.chat.chatGroups;

import android.graphics.drawable.Drawable;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;

import java.io.Serializable;

public class ChatGroup implements Serializable {
    private final String GroupName;
    private CharSequence mGroupSid;
    private final String ChannelUniqueName;
    private long mUnconsumedMessagesCount;
    private final String mImageUrl;
    private final String mGroupType;
    /**
     * The image creator compares these type values case-insensitively, and any other type falls
     * back to the generic group icon.
     */
    public static final String TYPE_COACH = "coach";
    public static final String TYPE_SUPPORT = "support";
    public static final String TYPE_GROUP = "group";


    public String getmImageUrl() {
        return mImageUrl;
    }

    public String getChannelUniqueName() {
        return ChannelUniqueName;
    }

    public String getmGroupType() {
        return mGroupType;
    }

    /**
     * Package-private, so code outside this package builds instances through ChatGroupBuilder.
     */
    ChatGroup(String groupName, String channelUniqueName, long unconsumedMessagesCount, String type, String mGroupSid, String imageUrl) {
        this.GroupName = groupName;
        this.mGroupSid = mGroupSid;
        this.ChannelUniqueName = channelUniqueName;
        this.mUnconsumedMessagesCount = unconsumedMessagesCount;
        this.mGroupType = type;
        this.mImageUrl = imageUrl;
    }

    public String getGroupName() {
        return GroupName;
    }

    public long getmUnconsumedMessagesCount() {
        return mUnconsumedMessagesCount;
    }

    public CharSequence getChannelSid() {
        return mGroupSid;
    }

    public void setUnconsumedMessagesCount(Long count) {
        this.mUnconsumedMessagesCount = count;
    }


    public enum SYNC_CHANGED {
        NOT_SYNCED, SYNCED
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChatGroup chatGroup = (ChatGroup) o;

        // A null unique name equals only another null unique name, which matches the 0 that
        // hashCode returns for null.
        return ChannelUniqueName != null ? ChannelUniqueName.equals(chatGroup.ChannelUniqueName) : chatGroup.ChannelUniqueName == null;

    }

    @Override
    public int hashCode() {
        return ChannelUniqueName != null ? ChannelUniqueName.hashCode() : 0;
    }

    public static class GroupImageCreator {
        /**
         * Returns a light icon: a type of "Coach" or "COACH" gives the coach icon, "support" gives
         * the support icon, and null, "group" or any other value gives the group icon.
         */
        public static Drawable getBaseGroupImage(ChatGroup model) {
            String groupType = model.getmGroupType();
            if (groupType != null && groupType.equalsIgnoreCase(ChatGroup.TYPE_COACH))
                return Dario.getInstance().getResources().getDrawable(R.drawable.chat_coach_icon_light);
            if (groupType != null && groupType.equalsIgnoreCase(ChatGroup.TYPE_SUPPORT))
                return Dario.getInstance().getResources().getDrawable(R.drawable.chat_support_icon_light);
            return Dario.getInstance().getResources().getDrawable(R.drawable.chat_group_icon_light);
        }

        /**
         * Matches the type the same way as getBaseGroupImage but returns the dark variants.
         */
        public static Drawable getSmallGroupImage(ChatGroup model) {
            String groupType = model.getmGroupType();
            if (groupType != null && groupType.equalsIgnoreCase(ChatGroup.TYPE_COACH))
                return Dario.getInstance().getResources().getDrawable(R.drawable.chat_coach_icon_dark);
            if (groupType != null && groupType.equalsIgnoreCase(ChatGroup.TYPE_SUPPORT))
                return Dario.getInstance().getResources().getDrawable(R.drawable.chat_support_icon_dark);
            return Dario.getInstance().getResources().getDrawable(R.drawable.chat_group_icon_dark);
        }
    }
}
