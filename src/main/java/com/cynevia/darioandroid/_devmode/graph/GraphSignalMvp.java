/*
 * Declares the contract between the graph screen and its controller. The view side exposes setters
 * for the toggle states, waveform data, source list and volume-method buttons. The presenter side
 * receives lifecycle calls and user actions.
 */
package com.cynevia.darioandroid._devmode.graph;

import java.util.List;

public interface GraphSignalMvp {
    interface GraphSignalViewOps {
        void setActivationState(boolean bActivated);

        void setRecordingState(boolean bActivated);

        void feedGraphWithData(short[] buffer);

        void setAudioSourceList(List<String> listOfAudioSources, String selectedAudioSourceName);

        void setKeyBaseVolumeIncreaseMethodButton();

        void setSdkBaseVolumeIncreaseMethodButton();
    }

    interface GraphSignalPresenterOps {
        void onStart();

        void onStop();

        void activateGraphClicked();

        void deactivateGraphClicked();

        void startRecordingClicked();

        void stopRecordingClicked();

        void audioSourceSelected(String audioSourceSelectedName);

        void volumeMethodKeySelected();

        void volumeMethodSdkSelected();
    }

}
