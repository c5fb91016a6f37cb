/*
 * Callback pair a phone-entry popup calls when it is closed or a number is saved.
 */
package com.cynevia.darioandroid.popups.phone;

public interface SetPhoneActionsHandler {

    void onCloseClick();

    void onPhoneSave(String phone);

}
