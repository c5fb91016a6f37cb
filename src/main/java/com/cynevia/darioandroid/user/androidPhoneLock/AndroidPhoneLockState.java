/*
 * Holds the user's phone-approval flag, read once from DarioPreferences at construction.
 * Afterwards approval can only be set, which updates memory and preferences together.
 */
package com.cynevia.darioandroid.user.androidPhoneLock;

import com.cynevia.darioandroid.DarioPreferences;

public class AndroidPhoneLockState {

    private final DarioPreferences mPrefs;

    private boolean phoneApproved;

    AndroidPhoneLockState(DarioPreferences prefs){
        mPrefs = prefs;
        phoneApproved = prefs.isPhoneApprovedForUser();
    }

    public boolean isPhoneApprovedForUser(){
        return phoneApproved;
    }

    void setPhoneApprovedForUser(){
        phoneApproved = true;
        mPrefs.markPhoneApprovedForUser();
    }

}
