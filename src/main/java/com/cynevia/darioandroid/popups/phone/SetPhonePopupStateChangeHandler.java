/*
 * Callbacks a SetPhoneState uses to switch its popup into one of three input states.
 */
package com.cynevia.darioandroid.popups.phone;

public interface SetPhonePopupStateChangeHandler {

    void setDefaultState();

    void setEmptyState();

    void setInvalidState();

}
