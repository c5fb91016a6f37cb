package com.cynevia.darioandroid.darioService.meter;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.crosslibtools.RxStreamRelay.DummyStreamRelay;
import com.cynevia.darioandroid.crosslibtools.RxStreamRelay.IStreamConnectionHandler;
import com.cynevia.darioandroid.crosslibtools.RxStreamRelay.IStreamRegistrationHandler;
import com.cynevia.darioandroid.crosslibtools.RxStreamRelay.StreamRelay;

/**
 * Both handlers are the same relay. Frames pushed through the connection side therefore reach the
 * registered listeners: the dev build relays the meter's audio (to its signal graph), production
 * hands out the no-op relay.
 */
public class AudioBufferFactory {
    private static DummyStreamRelay dummyStreamRelay;
    private static final StreamRelay streamRelay = new StreamRelay();

    public static IStreamConnectionHandler getAudioBufferConnectionHandler() {
        return Dario.ENVIRONMENT.isShowHints() ? streamRelay : getDummyStreamRelay();
    }

    public static IStreamRegistrationHandler getAudioBufferRegistrationHandler() {
        return Dario.ENVIRONMENT.isShowHints() ? streamRelay : getDummyStreamRelay();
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
