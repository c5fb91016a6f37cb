package com.cynevia.darioandroid.fragments.inbox.utils;

import com.cynevia.darioandroid.fragments.inbox.tab.data.InboxMessageEntity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders inbox messages by the time they were added; messages without that time count as oldest.
 */
public class InboxMessageUtils {

    private static final Comparator<InboxMessageEntity> BY_ADDED = (first, second) ->
            Long.compare(first.added == null ? Long.MIN_VALUE : first.added,
                    second.added == null ? Long.MIN_VALUE : second.added);

    /**
     * Oldest first: the list shows its last element at the top.
     */
    public static void sortInboxMessagesByDateTopToBottom(List<InboxMessageEntity> messages) {
        Collections.sort(messages, BY_ADDED);
    }

    /**
     * Newest first.
     */
    public static void sortInboxMessagesByDateBottomToTop(List<InboxMessageEntity> messages) {
        Collections.sort(messages, Collections.reverseOrder(BY_ADDED));
    }
}
