/*
 * Relays one stream of short arrays to any number of registrants through a single subject,
 * connecting the source only when both a source and a registrant exist. All fields and the current
 * RelayState are static, so every StreamRelay instance shares one relay. Each state constant
 * implements the public calls and the outer methods just delegate. CLOSED has no source,
 * NOT_EMITTING has the forwarder subscribed but the source unconnected, and EMITTING is connected.
 */
package com.cynevia.darioandroid.crosslibtools.RxStreamRelay;

import android.annotation.SuppressLint;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.observables.ConnectableObservable;
import rx.subjects.PublishSubject;

import timber.log.Timber;

public class StreamRelay implements IStreamRegistrationHandler, IStreamConnectionHandler {

    /**
     * Published view of the acquired source; nothing is pulled from upstream until connect is
     * called.
     */
    private static ConnectableObservable<short[]> mAudioBufferStream;
    /**
     * Hub that all registrants subscribe to; it is never completed, and items forwarded while it
     * has no observers are dropped.
     */
    private static final PublishSubject<short[]> registrationObservable = PublishSubject.create();
    /**
     * Forwarder from the published source into the subject, cut by closeStream.
     */
    private static Subscription streamSubscription;
    /**
     * Connection to the upstream source, cut by stopEmittingStream.
     */
    private static Subscription streamConnection;

    enum RelayState implements IStreamConnectionHandler, IStreamRegistrationHandler {
        STREAM_EMITTING {
            @Override
            public boolean isEnabled() {
                return true;
            }

            // A second source is ignored while one is already held.
            @Override
            public void acquireStream(Observable<short[]> streamObservable) {

            }

            @Override
            public void releaseStream() {
                // Disconnects the source first, then drops the forwarder, ending in STREAM_CLOSED.
                stopEmittingStream();
                closeStream();
            }

            @Override
            public Observable<short[]> register() {
                return getRegistration();
            }
        },
        STREAM_NOT_EMITTING {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public void acquireStream(Observable<short[]> streamObservable) {
            }

            @Override
            public void releaseStream() {
                closeStream();
            }

            // The first registration connects the source, so data flows as soon as someone
            // listens.
            @Override
            public Observable<short[]> register() {
                startEmittingStream();
                return getRegistration();
            }
        },
        STREAM_CLOSED {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public void acquireStream(Observable<short[]> streamObservable) {
                // The forwarder is subscribed before connect, so the first items reach the
                // subject; connection happens here only if registrants already wait.
                mAudioBufferStream = streamObservable.publish();
                openStream();
                if (registrationObservable.hasObservers()) {
                    startEmittingStream();
                }
            }

            @Override
            public void releaseStream() {

            }

            // Registering before any source only subscribes to the subject; a later acquireStream
            // sees the observer and connects.
            @Override
            public Observable<short[]> register() {
                return getRegistration();
            }
        };

        /**
         * Sets CLOSED and unsubscribes the forwarder; the upstream connection is left to
         * stopEmittingStream.
         */
        private static void closeStream() {
            state = RelayState.STREAM_CLOSED;
            if (streamSubscription != null && !streamSubscription.isUnsubscribed()) {
                streamSubscription.unsubscribe();
            }
        }

        private static void openStream() {
            state = RelayState.STREAM_NOT_EMITTING;
            streamSubscription = mAudioBufferStream.subscribe(new Action1<short[]>() {
                @Override
                public void call(short[] shorts) {
                    registrationObservable.onNext(shorts);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Timber.e(throwable, "exception in openStream ");
                }
            });
        }
    }

    /**
     * Starts CLOSED; only acquireStream moves it out.
     */
    private static RelayState state = RelayState.STREAM_CLOSED;

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public synchronized void acquireStream(Observable<short[]> streamObservable) {
        state.acquireStream(streamObservable);
    }

    @Override
    public synchronized void releaseStream() {
        state.releaseStream();
    }

    @Override
    public synchronized Observable<short[]> register() {
        return state.register();
    }

    private static void stopEmittingStream() {
        state = RelayState.STREAM_NOT_EMITTING;
        if (streamConnection != null && !streamConnection.isUnsubscribed()) {
            streamConnection.unsubscribe();
        }
    }

    private static void startEmittingStream() {
        state = RelayState.STREAM_EMITTING;
        streamConnection = mAudioBufferStream.connect();
    }

    private static Observable<short[]> getRegistration() {
        // Unsubscribing only logs the state; it never disconnects the source, even when the last
        // registrant leaves.
        return registrationObservable.asObservable().doOnUnsubscribe(new Action0() {
            @Override
            @SuppressLint("BinaryOperationInTimber")
            public void call() {
                Timber.d("registrationObservable doOnUnsubscribe state is: " + state);
            }
        });
    }
}
