package com.cynevia.darioandroid.fragments.measurement.presenter;

import com.cynevia.darioandroid.fragments.measurement.InterfaceMeasurementMVP;
import com.cynevia.darioandroid.glucometer.DriverDevice;

/**
 * A presenter for one screen state, adding enter, refresh and leave hooks to the MVP presenter
 * operations. The first parameter of onStateRefreshed is the glucometer state despite its name.
 */
public interface IMeasurementPresenterState extends InterfaceMeasurementMVP.MeasurementPresenterOps {
    /**
     * When view will start showing this particular state
     */
    public void onStateCreated(GlucoState state, DriverDevice driverDevice);

    /**
     * Refresh state according to glucometer state
     */
    public void onStateRefreshed(GlucoState isCreated, boolean isFirstShow);

    /**
     * When view will change the state
     */

    public void onStateDestroyed();

}
