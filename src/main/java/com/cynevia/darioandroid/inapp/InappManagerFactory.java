/*
 * Subscribes once to the user state holder's session-state stream. On each session start it takes
 * fresh use cases from the current user component and executes them, and on a session end it
 * finishes the ones it last stored. The references are held in static fields so that finish
 * reaches the same instances that were started.
 */
package com.cynevia.darioandroid.inapp;

import com.cynevia.darioandroid.user.activation.UserStateHolder;

import rx.functions.Action1;

public class InappManagerFactory {


    private static IOpenInAppMessages inAppUseCase;
    static IOpenDeepLinkOnDemandUseCase openDeepLinkOnDemandUseCase;


    public static void init(final UserStateHolder stateManager){
        stateManager.registerForSessionStateChanges().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean inSession) {
                //for each signal ,create new in app methods instance based on userState and keep its reference in memory
                if(inSession){
                    // Both use cases are taken from the user component afresh on every session
                    // start, so each session works with the instances of its own user component.
                    openDeepLinkOnDemandUseCase = stateManager.getUserComponent().getOpenDeepLinkOnDemandUseCase();
                    openDeepLinkOnDemandUseCase.execute();
                    inAppUseCase = stateManager.getUserComponent().getInAppMessagesUseCase();
                    inAppUseCase.execute();
                }else {
                    openDeepLinkOnDemandUseCase.finish();
                    inAppUseCase.finish();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }
}
