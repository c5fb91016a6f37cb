/*
 * Mediates the graph screen: it reads and writes audio settings through the app's parameters
 * provider, and owns one stream subscription that feeds frames to the waveform. Recording
 * piggybacks on that stream. The recorder opens its own subscription to the same supplier, but
 * starting it is allowed only while the graph subscription is live. onStart seeds the view from
 * the provider. onStop and deactivate cancel the graph stream only, and the recorder keeps running
 * until stopRecordingClicked.
 */
package com.cynevia.darioandroid._devmode.graph;

import android.content.Context;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.glucometer.audio.parameters.AudioParametersProvider;
import com.cynevia.darioandroid.glucometer.audio.parameters.IAudioSettingsProvider;
import com.cynevia.darioandroid.utils.DarioUtils;

import rx.Subscription;
import rx.functions.Action1;

public class GraphSinalController implements GraphSignalMvp.GraphSignalPresenterOps {

    private final GraphSignalMvp.GraphSignalViewOps graphSignalViewOps;
    private final GraphRecorder graphRecorder;
    private final AudioBufferSupplier audioBufferSupplier;
    /**
     * Null before the first activation. Every check here treats null and unsubscribed alike as not
     * streaming.
     */
    private Subscription mRegistrationToFrameCallback;
    private final AudioParametersProvider audioParameterProvider;

    GraphSinalController(GraphSignalMvp.GraphSignalViewOps graphSignalViewOps, Context context) {
        this.graphSignalViewOps = graphSignalViewOps;
        this.audioBufferSupplier = new AudioBufferSupplier();
        this.graphRecorder = new GraphRecorder(audioBufferSupplier, context);
        this.audioParameterProvider = Dario.getInstance().getAppComponent().getAudioParametersProvider();
    }

    @Override
    public void onStart() {
        // Both toggles are reset before the source list and method button are filled, so the view
        // reopens idle.
        graphSignalViewOps.setRecordingState(false);
        graphSignalViewOps.setActivationState(false);
        graphSignalViewOps.setAudioSourceList(audioParameterProvider.getAudioSourceNames(), audioParameterProvider.getAudioSourceName());
        // Any method other than KEY, including null, selects the SDK button.
        if (audioParameterProvider.getGradualVolumeIncreaseMethod() == IAudioSettingsProvider.VOLUME_INCREASE_METHOD.KEY) {
            graphSignalViewOps.setKeyBaseVolumeIncreaseMethodButton();
        } else {
            graphSignalViewOps.setSdkBaseVolumeIncreaseMethodButton();
        }
    }

    @Override
    public void onStop() {
        // The view states are reset only when a live stream was actually cancelled.
        if (mRegistrationToFrameCallback != null && !mRegistrationToFrameCallback.isUnsubscribed()) {
            mRegistrationToFrameCallback.unsubscribe();
            graphSignalViewOps.setRecordingState(false);
            graphSignalViewOps.setActivationState(false);
        }
    }

    @Override
    public void activateGraphClicked() {
        // Repeated activation clicks are ignored while a stream is live, so only one subscription
        // feeds the view.
        if (mRegistrationToFrameCallback == null || mRegistrationToFrameCallback.isUnsubscribed()) {
            mRegistrationToFrameCallback = audioBufferSupplier.giveMeAudioBuffers()
                    .subscribe(new Action1<short[]>() {
                        @Override
                        public void call(short[] buffer) {
                            graphSignalViewOps.feedGraphWithData(buffer);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            DarioUtils.logE("OMG error");
                        }
                    });
        }

    }

    @Override
    public void deactivateGraphClicked() {
        // Cancels only the graph stream; a recording started earlier keeps collecting through its
        // own subscription.
        if (mRegistrationToFrameCallback != null && !mRegistrationToFrameCallback.isUnsubscribed()) {
            mRegistrationToFrameCallback.unsubscribe();
        }
    }

    @Override
    public void startRecordingClicked() {
        // Recording requires the graph to be streaming. Otherwise the toggle is flipped back, so
        // the UI does not show a recording that never began.
        if (isSubscribedToAudioBuffer()) {
            graphRecorder.start();
        } else {
            graphSignalViewOps.setRecordingState(false);
        }
    }

    @Override
    public void stopRecordingClicked() {
        graphRecorder.stop();
    }

    @Override
    public void audioSourceSelected(String audioSourceSelectedName) {
        audioParameterProvider.setAudioSource(audioSourceSelectedName, true);
    }

    @Override
    public void volumeMethodKeySelected() {
        audioParameterProvider.setGradualVolumeIncreaseMethod(IAudioSettingsProvider.VOLUME_INCREASE_METHOD.KEY);
    }

    @Override
    public void volumeMethodSdkSelected() {
        audioParameterProvider.setGradualVolumeIncreaseMethod(IAudioSettingsProvider.VOLUME_INCREASE_METHOD.SDKBASED);
    }

    /**
     * The same live-stream test that onStop and deactivateGraphClicked perform inline.
     */
    private boolean isSubscribedToAudioBuffer() {
        return mRegistrationToFrameCallback != null && !mRegistrationToFrameCallback.isUnsubscribed();
    }
}
