package com.cynevia.darioandroid.darioService.meter;

import com.cynevia.darioandroid.crosslibtools.RxStreamRelay.DummyStreamRelay;
import com.cynevia.darioandroid.crosslibtools.RxStreamRelay.IStreamConnectionHandler;
import com.cynevia.darioandroid.crosslibtools.RxStreamRelay.IStreamRegistrationHandler;

/**
 * Both handlers are the same lazily created relay. Frames pushed through the connection side
 * therefore reach the registered listeners.
 */
public class AudioBufferFactory {
    private static DummyStreamRelay dummyStreamRelay;

    public static IStreamConnectionHandler getAudioBufferConnectionHandler() {
        return getDummyStreamRelay();
    }

    public static IStreamRegistrationHandler getAudioBufferRegistrationHandler() {
        return getDummyStreamRelay();
    }
    private static DummyStreamRelay getDummyStreamRelay() {
        // The relay is built on the first request for either handler and then kept for the life of
        // the process.
        if (dummyStreamRelay == null) {
            dummyStreamRelay = new DummyStreamRelay();
        }
        return dummyStreamRelay;
    }
}
