/*
 * An rx Action0 bound to a Glucometer; calling it only writes one fixed error-level line through
 * Timber.
 */
package com.cynevia.darioandroid.glucometer;

import rx.functions.Action0;

import timber.log.Timber;

class DebugMessageAction implements Action0 {

    final Glucometer glucometer;

    DebugMessageAction(Glucometer glucometer) {
        this.glucometer = glucometer;
    }


    @Override
    public void call() {

        Timber.e("showMessageInUiForDebugging called");

    }
}
