/*
 * Tracks whether a test strip is inside and switches view buttons on and off to match. The first
 * fresh-strip notification disables the header and screen buttons and sets the flag. The next
 * notification of any kind clears the flag and turns both sets back on.
 */
package com.cynevia.darioandroid.fragments.measurement.presenter;

import com.cynevia.darioandroid.fragments.measurement.InterfaceMeasurementMVP;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotification;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationFreshStrip;

import java.util.concurrent.atomic.AtomicBoolean;

class ButtonStateHolder {

    /**
     * Starts false, meaning no strip is tracked and the buttons are assumed enabled.
     */
    AtomicBoolean mIsStripInside = new AtomicBoolean(false);

    public void process(DarioGMNotification notification, InterfaceMeasurementMVP.MeasurementViewOps view) {

        // Acts only when no strip is already tracked; it returns early so the re-enable branch
        // below cannot undo it in the same call.
        if (!mIsStripInside.get() && notification instanceof DarioGMNotificationFreshStrip) {
            view.disableHeaderButtonsClick();
            mIsStripInside.set(true);
            view.enableScreenButtonsClick(false);
            return;
        }

        // This runs for any notification while the flag is set, even a second fresh-strip one, so
        // a duplicate fresh strip turns the buttons back on.
        if (mIsStripInside.get()) {
            mIsStripInside.set(false);
            view.enableScreenButtonsClick(true);
            view.enableHeaderButtonsClick();
        }
    }
}
