/*
 * Returns the device name from Build.DEVICE, which the hard-coded audio source table is keyed on.
 */
package com.cynevia.darioandroid.glucometer.audio.parameters;

import android.os.Build;

public class AudioParametersConst {

    //information about device
    public static String getIdendifier()
    {
        return Build.DEVICE;
    }
}
