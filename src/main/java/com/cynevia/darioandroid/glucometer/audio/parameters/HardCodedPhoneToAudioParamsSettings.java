/*
 * Maps device names, as reported by Build.DEVICE, to fixed audio source ids. Every listed device
 * gets the same id. The two no-argument lookups differ only in what an unlisted device yields: a
 * usable default, or a marker meaning there is no entry.
 */
package com.cynevia.darioandroid.glucometer.audio.parameters;

import java.util.HashMap;
import java.util.Map;

public class HardCodedPhoneToAudioParamsSettings {

    public static final int NO_HARDCODED_VALUE=-1;
    final static int DEFAULT_SETTINGS=1;
    /**
     * Filled once when the class loads. Nothing in this class changes it afterwards.
     */
    private static Map<String, Integer> deviceToAudioSourceSettings = new HashMap<>(10);
    static {
        deviceToAudioSourceSettings.put("judyln",6);
        deviceToAudioSourceSettings.put("lucye",6);
        deviceToAudioSourceSettings.put("starlte",6);
        deviceToAudioSourceSettings.put("starlteks",6);
        deviceToAudioSourceSettings.put("starqltechn",6);
        deviceToAudioSourceSettings.put("starqltecmcc",6);
        deviceToAudioSourceSettings.put("starqltecs",6);
        deviceToAudioSourceSettings.put("starqltesq",6);
        deviceToAudioSourceSettings.put("starqlteue",6);
        deviceToAudioSourceSettings.put("star2lte",6);
        deviceToAudioSourceSettings.put("star2lteks",6);
        deviceToAudioSourceSettings.put("star2qltechn",6);
        deviceToAudioSourceSettings.put("star2qltecs",6);
        deviceToAudioSourceSettings.put("star2qltesq",6);
        deviceToAudioSourceSettings.put("star2qlteue",6);
    }

    int getAudioSourceOfDevice(){

       return getAudioSourceOfDevice(AudioParametersConst.getIdendifier(),true);
    }

    int getHardcodedAudioSourceOfDevice(){
        return getAudioSourceOfDevice(AudioParametersConst.getIdendifier(),false);
    }

    /**
     * Example: "lucye" gives 6 either way. An unlisted name gives DEFAULT_SETTINGS (1) when
     * fallback is true and NO_HARDCODED_VALUE (-1) when it is false. Matching is exact and
     * case-sensitive, and a null deviceId is simply not found.
     */
    int getAudioSourceOfDevice(String deviceId, boolean fallback){
        return  deviceToAudioSourceSettings.containsKey(deviceId)?
                deviceToAudioSourceSettings.get(deviceId):
                    (fallback?DEFAULT_SETTINGS:NO_HARDCODED_VALUE);
    }
}
