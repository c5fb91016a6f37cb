/*
 * Emergency measurement variant of the control-solution state. It reuses that state's result
 * conversion, notification handling and teardown. It skips the active-user check, uses the
 * emergency header, prompts for a drop of blood on a fresh strip, and switches to CONTROL_SOLUTION
 * when asked. It ignores the back button, troubleshooting swaps, log multi-clicks and multitouch.
 */
package com.cynevia.darioandroid.fragments.measurement.presenter;

import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.measurement.InterfaceMeasurementMVP;
import com.cynevia.darioandroid.glucometer.DriverDevice;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.user.activation.UserStateHolder;

class MeasurementEmergencyPresenter extends MeasurementControlSolutionPresenterState {

    public static final String TAG = "MeasurementEmergencyPresenter";
    /**
     * A separate copy of the resources, because the parent's field is private and the header
     * override needs it.
     */
    private final DarioResources mRes;

    /*
     * Constructor
     */

    public MeasurementEmergencyPresenter(InterfaceMeasurementMVP.MeasurementViewOps view,
                                         PresenterStateManager presenterStateManager,
                                         DarioPreferences globalPreferences,
                                         DarioResources res,
                                         UserStateHolder userStateManager) {
        super(view, presenterStateManager, globalPreferences, res, userStateManager);
        this.mRes = res;
    }

    /*
     * Implement measurement presenter operations
     * Lifecycle
     * Send notifications
     */


    @Override
    public void onControlSolutionRequested() {
        // Hands control to the control-solution state through the shared manager.
        getStateManager().changeState(PresenterStateManager.PRESENTER_STATE.CONTROL_SOLUTION);

    }

    @Override
    public void onNotificationFreshStripArrived() {
        getViewReference().showPlaceAndDropOfBloodInCircleView();
    }

    @Override
    public void onStateCreated(GlucoState state, DriverDevice driverDevice) {
        // Unlike the parent there is no active-user check and no multitouch call, so inactive
        // users stay in this state.
        onHeaderTypeRequested();

        if (state == GlucoState.CONNECTED) {
            getViewReference().showEmergencyModeGlucoViewsIn(driverDevice);
            getViewReference().handleDarioNotificationNoStrip();
        } else {
            getViewReference().showGeneralEmergencyInstructions();
        }
    }

    @Override
    public void onHeaderTypeRequested() {
        getViewReference().setHeaderType(HeaderControlType.EMERGENCY_MEASURE, mRes.getString("DarioMenuItemTitleMeasurement"));
    }

    @Override
    public void onSwapToTroubleShootingInvoked() {

    }

    @Override
    public void sendLogsToUserMultiClicked() {

    }

    /**
     * With both hooks empty, the inherited onStateDestroyed only hides the emergency glucometer
     * views.
     */
    @Override
    protected void activateMultitouchAction() {

    }

    @Override
    protected void deactivateMultitouchAction() {

    }

    /**
     * Back is ignored here, but onViewDisappeared is still inherited and still leads to the full
     * view.
     */
    @Override
    public void onBackButtonPressed() {
    }

}
