/*
 * Dagger factory for DarioNotificationManager; get builds a new manager on each call, and create
 * returns the single enum constant.
 */
package com.cynevia.darioandroid.notifications;

import dagger.internal.Factory;

public enum DarioNotificationManager_Factory implements Factory<DarioNotificationManager> {
    INSTANCE;

    @Override
    public DarioNotificationManager get() {
        return new DarioNotificationManager();
    }

    public static Factory<DarioNotificationManager> create() {
        return INSTANCE;
    }
}
