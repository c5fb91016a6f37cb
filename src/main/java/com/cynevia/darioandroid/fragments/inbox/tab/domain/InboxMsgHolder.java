/*
 * Pairs an inbox message entity with the kind of change that produced it: added, changed or
 * deleted. These pairs are the events the interactor publishes to its subscribers and that filters
 * test.
 */
package com.cynevia.darioandroid.fragments.inbox.tab.domain;

import android.support.annotation.NonNull;

import com.cynevia.darioandroid.fragments.inbox.tab.data.InboxMessageEntity;

public class InboxMsgHolder {

    public final InboxMessageEntity entity;
    public final ACTION_IN_DB actionINDB;

    public InboxMsgHolder(@NonNull InboxMessageEntity entity, @NonNull ACTION_IN_DB actionINDB) {
        this.entity = entity;
        this.actionINDB = actionINDB;
    }

    public enum ACTION_IN_DB {
        DELETED, CHANGED, ADDED
    }
}
