/*
 * Decides whether an in-app pop-up may be shown. A message older than three minutes counts as
 * expired, and pop-ups are blocked while the measurement or data-entry fragment is the current
 * one.
 */
package com.cynevia.darioandroid.inapp;

import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.fragments.entry.DataEntryFragment;
import com.cynevia.darioandroid.fragments.measurement.MeasurementFragment;
import com.cynevia.darioandroid.utils.TimeUtils;

import javax.inject.Inject;

public class InappPopUpPolicyManager {

    /**
     * Three minutes, expressed in seconds.
     */
    private static final long EXPIRE_TIME_IN_SECONDS = 3 * 60;

    @Inject
    public InappPopUpPolicyManager() {
    }

    /**
     * @param expiresDateInSec nullable
     */
    boolean isMessageExpired(final Long expiresDateInSec) {
        if (expiresDateInSec == null) {
            return false;
        }
        // The given time is subtracted from now, so the result is the number of seconds elapsed
        // since it. Example: a time of 1000 with now at 1200 gives 200, which is more than 180, so
        // the message is expired.
        Long timePassedAfterMessageAddedInSeconds = TimeUtils.getCurrentEpocTimeInSeconds() - expiresDateInSec;
        return timePassedAfterMessageAddedInSeconds > EXPIRE_TIME_IN_SECONDS;
    }

    boolean isPopUpAllowedOnCurrentScreen() {
        // If the tag is null, both equals calls return false and the pop-up is allowed.
        String currentActivity = TabDarioActivity.getCurrentFragmentTag();
        return !MeasurementFragment.TAG.equals(currentActivity) &&
                !DataEntryFragment.TAG.equals(currentActivity);
    }


}
