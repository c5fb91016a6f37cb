/*
 * Dispatches lifecycle events to the view model's annotated onStart and onStop methods. Only
 * ON_START and ON_STOP reach the receiver; other events do nothing.
 */
package com.cynevia.darioandroid.fragments.registration.signup.viewmodel;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class SingInEmailPasswordViewModel_LifecycleAdapter implements GeneratedAdapter {
    final SingInEmailPasswordViewModel mReceiver;

    SingInEmailPasswordViewModel_LifecycleAdapter(SingInEmailPasswordViewModel receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        final boolean hasLogger = logger != null;
        // No method here listens for ON_ANY, so that pass returns at once.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // With a logger, a method runs only when the logger approves the call; without one, it
            // always runs.
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                mReceiver.onStart();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onStop", 1)) {
                mReceiver.onStop();
            }
            return;
        }
    }
}
