/*
 * Click listener that opens the given fragment's battery popup for the device captured at
 * construction, passing false on every click.
 */
package com.cynevia.darioandroid.fragments.measurement;

import android.view.View;

import com.cynevia.darioandroid.glucometer.DriverDevice;

class BatteryPopupClickListener implements View.OnClickListener {

    final MeasurementFragment fragment;
    final DriverDevice device;

    BatteryPopupClickListener(MeasurementFragment fragment, DriverDevice device){
        this.fragment = fragment;
        this.device = device;
    }

    @Override
    public void onClick(View v) {
        fragment.openBatteryPopup(false, device);
    }
}
