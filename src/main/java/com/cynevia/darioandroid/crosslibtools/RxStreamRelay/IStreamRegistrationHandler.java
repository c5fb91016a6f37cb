/*
 * Contract through which consumers obtain the relayed stream of short arrays.
 */
package com.cynevia.darioandroid.crosslibtools.RxStreamRelay;

import rx.Observable;

public interface IStreamRegistrationHandler {
    Observable<short[]> register();
}
