package com.cynevia.darioandroid.checkUpCall.tool;

import android.util.Pair;

/**
 * The call the user confirms: the chosen slot (start and end in seconds), the number to call,
 * and whether that number is to be saved to the profile.
 */
public class ScheduleConfirmModel {

    private Pair<Integer, Integer> interval;
    private String userPhoneNumber;
    private boolean shouldSaveUserPhoneNumber;

    public Pair<Integer, Integer> getInterval() {
        return interval;
    }

    public void setInterval(Pair<Integer, Integer> interval) {
        this.interval = interval;
    }

    public String getUserPhoneNumber() {
        return userPhoneNumber;
    }

    public void setUserPhoneNumber(String userPhoneNumber) {
        this.userPhoneNumber = userPhoneNumber;
    }

    public boolean isShouldSaveUserPhoneNumber() {
        return shouldSaveUserPhoneNumber;
    }

    public void setShouldSaveUserPhoneNumber(boolean shouldSaveUserPhoneNumber) {
        this.shouldSaveUserPhoneNumber = shouldSaveUserPhoneNumber;
    }
}
