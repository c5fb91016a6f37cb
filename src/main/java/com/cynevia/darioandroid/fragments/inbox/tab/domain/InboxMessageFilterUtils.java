/*
 * Supplies an RxJava filter predicate for streams of InboxMsgHolder events.
 */
package com.cynevia.darioandroid.fragments.inbox.tab.domain;

import rx.functions.Func1;

public class InboxMessageFilterUtils {
    public static Func1<? super InboxMsgHolder, Boolean> onlyNewMessages() {
        return new Func1<InboxMsgHolder, Boolean>() {
            @Override
            public Boolean call(InboxMsgHolder inboxMessageDbHolder) {
                // Passes only ADDED events whose entity has a type, a link, and a deleted value
                // that is null or not positive. For example, deleted = 0 still passes, while
                // CHANGED or DELETED events never do.
                return inboxMessageDbHolder.actionINDB == InboxMsgHolder.ACTION_IN_DB.ADDED
                        //has a type
                        && inboxMessageDbHolder.entity.type != null
                        //has no deleted time
                        && (inboxMessageDbHolder.entity.deleted == null || inboxMessageDbHolder.entity.deleted <= 0) && inboxMessageDbHolder.entity.link != null;
            }
        };
    }
}
