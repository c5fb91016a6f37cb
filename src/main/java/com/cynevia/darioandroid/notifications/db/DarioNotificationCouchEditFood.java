/*
 * Asynchronous database notification for a food edit. It holds no fields, so listeners receive
 * only its type and title.
 */
package com.cynevia.darioandroid.notifications.db;

import com.cynevia.darioandroid.fragments.entry.CustomCarbsItem;

public class DarioNotificationCouchEditFood extends DarioNotificationDb {
    public DarioNotificationCouchEditFood(CustomCarbsItem item) {
        super();
    }

    @Override
    public Mode getMode() {
        return Mode.ASYNCHRONOUS;
    }
}
