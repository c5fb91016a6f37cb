/*
 * Reads and changes whether the user is activated, exposes a stream of those changes, and answers
 * first-meter-usage and current-region queries.
 */
package com.cynevia.darioandroid.user.activation;

import rx.Observable;

public interface UserActivationRepo {

    Observable<Boolean> registerForUserActiveChangesInDb();
    boolean isUserActive();
    void activateUser();

    void deactivateUser();

    boolean isItTheFirstMeterUsage();

    String getCurrentRegion();
}
