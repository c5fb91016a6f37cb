package com.cynevia.darioandroid.fragments.inbox.utils;

import com.cynevia.darioandroid.fragments.inbox.tab.data.InboxMessageEntity;
import com.cynevia.darioandroid.utils.DarioUtils;

public class InboxUtils {

    private static final String TAG = "Inbox: ";

    /**
     * A message is unread until it gets a read time; deleted messages never count.
     */
    public static boolean isMessageUnread(InboxMessageEntity message) {
        return message != null && message.read == null && message.deleted == null;
    }

    public static void logTest(String message) {
        DarioUtils.log(TAG + message);
    }
}
