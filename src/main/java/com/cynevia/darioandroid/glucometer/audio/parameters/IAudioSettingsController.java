/*
 * Write side of the audio settings: sets the recording source by name or id, and the volume
 * method.
 */
package com.cynevia.darioandroid.glucometer.audio.parameters;

public interface IAudioSettingsController {

    void setAudioSource(String audioSource, boolean ignoreHardCoded);
    void setAudioSource(int audioSource);
    void setGradualVolumeIncreaseMethod(IAudioSettingsProvider.VOLUME_INCREASE_METHOD volumeIncreaseMethod);
}
