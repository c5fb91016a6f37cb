/*
 * Contract for switching the measurement screen's active presenter state and querying meter
 * connection.
 */
package com.cynevia.darioandroid.fragments.measurement.presenter;

public interface PresenterStateManager {



    void changeState(PRESENTER_STATE state);


    enum PRESENTER_STATE{
        EMERGENCY_MODE,
        CONTROL_SOLUTION,
        FULL_VIEW,
        DUMMY
    }

    boolean isGlucoMeterConnected();
}
