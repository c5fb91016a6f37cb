/*
 * Holds the current recording audio source and the gradual volume increase method, with reads
 * through one interface and changes through the other. Both values sit together in one immutable
 * wrapper. Each setter that makes a change builds a new wrapper instead of changing fields, so the
 * two values are always read from the same instance. The starting source comes from the per-device
 * table. A static map of MediaRecorder source ids to names checks which ids are accepted and
 * translates between names and ids in both directions.
 */
package com.cynevia.darioandroid.glucometer.audio.parameters;

import android.media.MediaRecorder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioParametersProvider implements IAudioSettingsController, IAudioSettingsProvider {

    private static final IAudioSettingsProvider.VOLUME_INCREASE_METHOD DEFAULT_VOLUME_INCREASE_METHOD = IAudioSettingsProvider.VOLUME_INCREASE_METHOD.SDKBASED;
    /**
     * Keyed by MediaRecorder source id; its keys are also the set of ids the setters accept.
     */
    private static final Map<Integer, String> audioSources;
    private final HardCodedPhoneToAudioParamsSettings mDefaultPhoneToAudioParamsSettings;
    private AudioParametersWrapper audioRecordWrapper;

    public AudioParametersProvider(HardCodedPhoneToAudioParamsSettings defaultPhoneToAudioParamsSettings){

        this.mDefaultPhoneToAudioParamsSettings =defaultPhoneToAudioParamsSettings;
        // The device lookup here uses its fallback, so the starting source is the device's
        // hard-coded id if it has one, and otherwise the default id.
        audioRecordWrapper = new AudioParametersWrapper(
                defaultPhoneToAudioParamsSettings.getAudioSourceOfDevice(),
                DEFAULT_VOLUME_INCREASE_METHOD
        );
    }


    @Override
    public void setAudioSource(String audioSource, boolean ignoreHardCoded) {
        // A name is honoured only when the caller overrides, or when the device has no hard-coded
        // entry (-1). For example, on "lucye", which has an entry, the call does nothing unless
        // ignoreHardCoded is true. Unknown or null names resolve to MIC through the lookup, so MIC
        // is selected in that case.
        if(ignoreHardCoded || mDefaultPhoneToAudioParamsSettings.getHardcodedAudioSourceOfDevice() == -1)
            if(audioSources.containsKey(getNumericRepresantationOfAudioSource(audioSource)))
                audioRecordWrapper = new AudioParametersWrapper(getNumericRepresantationOfAudioSource(audioSource),audioRecordWrapper.volumeIncreaseMethod);
    }



    @Override
    public void setAudioSource(int audioSource) {
        // An id that is not in the map leaves the current settings untouched.
        if(audioSources.containsKey(audioSource))
            audioRecordWrapper = new AudioParametersWrapper(audioSource,audioRecordWrapper.volumeIncreaseMethod);
    }

    @Override
    public void setGradualVolumeIncreaseMethod(IAudioSettingsProvider.VOLUME_INCREASE_METHOD volumeIncreaseMethod) {
        // Keeps the current source and swaps only the method. The stored source is never negative,
        // so it passes through the constructor unchanged.
        audioRecordWrapper = new AudioParametersWrapper(audioRecordWrapper.audioRecordSource,volumeIncreaseMethod);
    }

    @Override
    public List<String> getAudioSourceNames() {
        return AudioSourceParameters.getAudioSourceList();
    }


    @Override
    public IAudioSettingsProvider.VOLUME_INCREASE_METHOD getGradualVolumeIncreaseMethod() {
        return audioRecordWrapper.volumeIncreaseMethod;
    }

    @Override
    public int getAudioSourceValue() {
        return audioRecordWrapper.audioRecordSource;
    }

    @Override
    public String getAudioSourceName(){
        // An id that is not listed in the map yields null.
        return audioSources.get(audioRecordWrapper.audioRecordSource);
    }
    /**
     * Immutable holder of the audio source and the volume increase method
     */

    private static class AudioParametersWrapper {
        final int audioRecordSource;
        final IAudioSettingsProvider.VOLUME_INCREASE_METHOD  volumeIncreaseMethod;

        AudioParametersWrapper(int audioRecordSource, IAudioSettingsProvider.VOLUME_INCREASE_METHOD  volumeIncreaseMethod){
            // Any negative id, such as the -1 "no hard-coded value" marker, becomes MIC, so a
            // stored source is never negative.
            this.audioRecordSource = audioRecordSource <0? getDefaultSource():audioRecordSource;
            this.volumeIncreaseMethod = volumeIncreaseMethod;
        }
    }
    static  {

        // Capacity 7 matches the seven entries. The map is wrapped as unmodifiable, so it can only
        // be read after class initialisation.
        Map<Integer, String> m = new HashMap<>(7);
        m.put(MediaRecorder.AudioSource.DEFAULT,"DEFAULT");
        m.put(MediaRecorder.AudioSource.MIC,"MIC");
        m.put(MediaRecorder.AudioSource.VOICE_CALL,"VOICE_CALL");
        m.put(MediaRecorder.AudioSource.UNPROCESSED,"UNPROCESSED");
        m.put(MediaRecorder.AudioSource.VOICE_COMMUNICATION, "VOICE_COMMUNICATION");
        m.put(MediaRecorder.AudioSource.VOICE_RECOGNITION, "VOICE_RECOGNITION");
        m.put(MediaRecorder.AudioSource.VOICE_UPLINK, "VOICE_UPLINK");
        audioSources = Collections.unmodifiableMap(m);

    }

    /**
     * MIC is the fallback both for unknown names and for negative ids.
     */
    private static int getDefaultSource(){
        return MediaRecorder.AudioSource.MIC;
    }

    private int getNumericRepresantationOfAudioSource(String fromString) {
        return AudioSourceParameters.getIdOfAudioSource(fromString);
    }

    /**
     * Looks up audioSource names and ids
     */
    private static class AudioSourceParameters {

        /**
         * List containing string names of AudioSource
         * @return {@code List<String> list}
         */
        private static List<String > getAudioSourceList() {
           // Returns a fresh copy that callers may change. The order follows the HashMap and is
           // not sorted by id.
           return new ArrayList<>(audioSources.values());
        }

        /**
         * Returns the id of the named AudioSource, or the default source if the name is unknown
         */
        private static int getIdOfAudioSource(String fromString){
            // Reverse lookup by linear scan. The containsValue check means the loop is sure to
            // find a match, and each name appears once. Matching is case-sensitive: "MIC" gives
            // MIC's id, while "mic" or null falls through to the MIC default.
            if(audioSources != null && audioSources.containsValue(fromString))
               for( Integer key : audioSources.keySet())
                   if(audioSources.get(key).equals(fromString))
                       return key;
            return getDefaultSource();
        }
    }
}
