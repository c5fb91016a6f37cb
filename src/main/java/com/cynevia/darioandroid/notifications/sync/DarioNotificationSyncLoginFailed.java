/*
 * Sync notification that keeps a LoginFailedException alongside the synchronizer. The exception is
 * stored as given and is only exposed through its getter; it is never thrown.
 */
package com.cynevia.darioandroid.notifications.sync;

import com.cynevia.darioandroid.communication.exception.LoginFailedException;
import com.cynevia.darioandroid.communication.sync.EventLogSynchronizer;

public class DarioNotificationSyncLoginFailed extends DarioNotificationSync {
    private final LoginFailedException savedException;

    public LoginFailedException getSavedException(){
        return savedException;
    }
    public DarioNotificationSyncLoginFailed(EventLogSynchronizer synchronizer, LoginFailedException saved) {
        super(synchronizer);
        this.savedException=saved;

    }
}
