/*
 * Read side of the audio settings: current source id and name, all known names, and the volume
 * method.
 */
package com.cynevia.darioandroid.glucometer.audio.parameters;

import java.util.List;

public interface IAudioSettingsProvider {

    List<String> getAudioSourceNames();
    int getAudioSourceValue();
    String getAudioSourceName();
    enum VOLUME_INCREASE_METHOD {KEY, SDKBASED};
    VOLUME_INCREASE_METHOD  getGradualVolumeIncreaseMethod();
}
