/*
 * No-op relay: reports itself disabled, gives registrants an observable that completes with no
 * items, and ignores acquire and release.
 */
package com.cynevia.darioandroid.crosslibtools.RxStreamRelay;

import rx.Observable;

public class DummyStreamRelay implements IStreamConnectionHandler, IStreamRegistrationHandler {
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public Observable<short[]> register() {
        return Observable.empty();
    }

    @Override
    public void acquireStream(Observable<short[]> streamObservable) {

    }

    @Override
    public void releaseStream() {

    }
}
