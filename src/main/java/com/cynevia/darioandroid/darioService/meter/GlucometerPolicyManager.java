/*
 * Decides whether the glucometer needs serial strict mode from the user state holder, either as a
 * one-off check or as a stream mapped from the holder's active-state changes.
 */
package com.cynevia.darioandroid.darioService.meter;

import android.support.annotation.NonNull;

import com.cynevia.darioandroid.user.activation.UserStateHolder;
import com.cynevia.darioandroid.utils.DarioUtils;

import rx.Observable;
import rx.functions.Func1;

public class GlucometerPolicyManager {

    private final UserStateHolder userStateManager;
    private final Observable<Boolean> userActiveObservable;

    GlucometerPolicyManager(@NonNull UserStateHolder userStateManager) {
        DarioUtils.log("");
        this.userStateManager = userStateManager;
        // Obtained once here; every registerForStrictModeChanges call maps this same source.
        userActiveObservable = userStateManager.registerForUserActiveStateChanges();
    }

    public boolean isSerialStrictModeNeeded() {
        boolean isActive = userStateManager.isUserActive();
        return !isActive;
    }

    public Observable<Boolean> registerForStrictModeChanges() {
        return userActiveObservable.map(new Func1<Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean isUserActive) {
                boolean isStrictModeNeeded = false;
                // Requires the user to be both inactive and logged in, with login read at emission
                // time; isSerialStrictModeNeeded checks activity only, so an inactive, logged-out
                // user gives true there but false here.
                if (!isUserActive && userStateManager.isUserLoggedIn()) {
                    isStrictModeNeeded = true;
                }
                DarioUtils.log("isStrictModeNeeded = " + isStrictModeNeeded);
                return isStrictModeNeeded;
            }
        });
    }
}
