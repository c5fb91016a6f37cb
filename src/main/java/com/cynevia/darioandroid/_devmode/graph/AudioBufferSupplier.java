/*
 * Exposes the app service's stream of short audio frames so the graph and the recorder can each
 * subscribe to the same source.
 */
package com.cynevia.darioandroid._devmode.graph;

import com.cynevia.darioandroid.Dario;

import rx.Observable;

class AudioBufferSupplier {
    AudioBufferSupplier() {
    }

    Observable<short[]> giveMeAudioBuffers() {
        return Dario.getInstance().getServiceManager().getDarioService().registerHandlerForFrameCallbacks();
    }
}
