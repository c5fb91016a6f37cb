/*
 * Triggers the phone-number check when the user navigates away from the DataEntryTransitFragment
 * screen, and only when the current region requires a phone. It listens for screen-change
 * notifications through an observer owned by this manager. Call registerObservers to start
 * listening and unregisterObservers to stop; removal finds the observer by this owner and the
 * notification class.
 */
package com.cynevia.darioandroid.utils.phone;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.fragments.entry.DataEntryTransitFragment;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.general.DarioNotificationScreenChange;

public class UserPhoneUpdateManager {

    private PhoneUpdateActionsProvider mPhoneUpdateActionsProvider;

    public UserPhoneUpdateManager(PhoneUpdateActionsProvider phoneUpdateActionsProvider) {
        mPhoneUpdateActionsProvider = phoneUpdateActionsProvider;
    }

    /**
     * The manager is passed as the owner so that unregisterObservers can remove this observer by
     * owner and class.
     */
    private DarioNotificationObserver mScreenChangeNotificationObserver = new DarioNotificationObserver<DarioNotificationScreenChange>(this, DarioNotificationScreenChange.class) {
        @Override
        public void onNotify(DarioNotificationScreenChange notification) {
            if (checkScreensToShowUserPhoneUpdateNotification(notification.getFromScreenTag(), notification.getToScreenTag())) {
                showPhoneUpdateNotificationIfNecessary();
            }
        }
    };

    private boolean checkScreensToShowUserPhoneUpdateNotification(String fromScreenTag, String toScreenTag) {
        // Only leaving the DataEntryTransitFragment tag qualifies, whatever the destination
        // screen.
        return DataEntryTransitFragment.TAG.equals(fromScreenTag);
    }

    public void showPhoneUpdateNotificationIfNecessary() {
        if (UserPhoneCheckHelper.isPhoneMandatoryForRegion()) {
            // A new controller for each check, so state from one check never carries into the
            // next.
            new UserPhoneSingleCheckController().showPhoneUpdateNotificationIfNecessary(mPhoneUpdateActionsProvider);
        }
    }

    public void registerObservers() {
        Dario.getNotificationManager().registerObserver(mScreenChangeNotificationObserver);
    }

    public void unregisterObservers() {
        Dario.getNotificationManager().removeObserversForOwner(this, DarioNotificationScreenChange.class);
    }
}
