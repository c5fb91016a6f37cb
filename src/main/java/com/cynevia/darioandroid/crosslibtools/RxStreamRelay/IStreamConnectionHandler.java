/*
 * Contract through which a producer supplies and later withdraws a short-array stream.
 */
package com.cynevia.darioandroid.crosslibtools.RxStreamRelay;

import rx.Observable;

public interface IStreamConnectionHandler {
    public boolean isEnabled();
    void acquireStream(Observable<short[]> streamObservable);
    void releaseStream();
}
