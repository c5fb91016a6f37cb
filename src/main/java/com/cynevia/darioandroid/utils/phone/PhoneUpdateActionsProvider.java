/*
 * Supplies the database adapter and the way to show the phone-update prompt to the phone check.
 */
package com.cynevia.darioandroid.utils.phone;

import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.popups.phone.SetPhoneActionsHandler;

public interface PhoneUpdateActionsProvider {
    DBAdapter getDbAdapter();

    void showUpdatePhoneNotification(SetPhoneActionsHandler actionsHandler);
}
