/*
 * Field-less asynchronous database notification whose receivers get only its class and inherited
 * title.
 */
package com.cynevia.darioandroid.notifications.db;

public class DarioNotificationCouchNewCombo extends DarioNotificationDb {
    @Override
    public Mode getMode() {
        return Mode.ASYNCHRONOUS;
    }
}
