/*
 * Declares one call that shows an alert popup with a message, button text and two callbacks, and
 * returns that popup.
 */
package com.cynevia.darioandroid.popups.controller;

import com.cynevia.darioandroid.popups.InfoAlertPopup;

public interface InfoPopupProvider {
    public InfoAlertPopup showAlertPopup(String message, String okButton, Runnable onFinished,
                                                Runnable onHide);
}
