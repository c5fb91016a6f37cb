/*
 * Presenter state for control-solution testing. On creation it sends inactive users to the full
 * view, or else it sets the header, shows the glucometer views or general instructions, and turns
 * on control-solution multitouch. A result from the device is converted to the display units,
 * shown, sent to the server, and then the header buttons are blocked. Back presses and the view
 * disappearing both go through onFullViewRequested, which first tears this state down and then
 * asks the shared state manager for FULL_VIEW.
 */
package com.cynevia.darioandroid.fragments.measurement.presenter;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.emergencymode.EmergencyModeHelper;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.measurement.InterfaceMeasurementMVP;
import com.cynevia.darioandroid.glucometer.DriverDevice;
import com.cynevia.darioandroid.logging.DarioLogUtils;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotification;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.user.activation.UserStateHolder;

/**
 * Control solution presenter
 */
class MeasurementControlSolutionPresenterState extends AbstractFragmentPresenter {

    public static final String TAG = "MeasurementControlSolutionPresenterState";
    /**
     * Passed to EmergencyModeHelper to choose mg/dL or mmol/L for the results shown.
     */
    private final DarioPreferences mGlobalPreferences;
    private final DarioResources mRes;
    /**
     * Checked in onStateCreated, where an inactive user makes this state hand off at once.
     */
    private final UserStateHolder mUserStateManager;

    /*
     * Constructor
     */

    public MeasurementControlSolutionPresenterState(InterfaceMeasurementMVP.MeasurementViewOps view,
                                                    PresenterStateManager presenterStateManager,
                                                    DarioPreferences globalPreferences,
                                                    DarioResources res,
                                                    UserStateHolder userStateManager) {
        super(view, presenterStateManager);
        this.mGlobalPreferences = globalPreferences;
        this.mRes = res;
        this.mUserStateManager = userStateManager;
    }

    /*
     * Implement measurement presenter operations
     * Lifecycle
     * Send notifications
     */


    @Override
    public void onStateCreated(GlucoState state, DriverDevice driverDevice) {

        // For an inactive user it switches to FULL_VIEW and returns, so no header, views or
        // multitouch are set up.
        if (!mUserStateManager.isUserActive()) {
            getStateManager().changeState(PresenterStateManager.PRESENTER_STATE.FULL_VIEW);
            return;
        }
        onHeaderTypeRequested();

        // CONNECTED shows the device views and the no-strip prompt; every other state shows
        // general instructions instead.
        if (state == GlucoState.CONNECTED) {
            getViewReference().showEmergencyModeGlucoViewsIn(driverDevice);
            getViewReference().handleDarioNotificationNoStrip();
        } else {
            getViewReference().showGeneralEmergencyInstructions();
        }
        // Turned on last and turned off again in onStateDestroyed.
        activateMultitouchAction();
    }

    @Override
    public void onStateRefreshed(GlucoState state, boolean isFirstShow) {

        // Once connected, a refresh replays the view's last notification instead of showing new
        // content.
        if (state == GlucoState.CONNECTED) {
            getViewReference().handleLastNotificationIfGlucoConnected();
        } else {
            getViewReference().showGeneralEmergencyInstructions();
        }
    }

    @Override
    public void onStateDestroyed() {

        // Reverses onStateCreated: it turns multitouch off and hides the emergency glucometer
        // views.
        deactivateMultitouchAction();
        getViewReference().hideEmergencyModeGlucoViewsIn();
    }

    /*
     * Glucometer messages
     * Operations
     */

    @Override
    public void onNewResultFromGluco(DriverDevice driverDevice) {

        // A null device shows, sends and disables nothing.
        if (driverDevice == null) {
            return;
        }

        float measureResult = driverDevice.getMeasureResult();
        // The raw result is treated as mg/dL, so for example 180 gives 180 / 18 = 10.0 mmol/L.
        float measureResultInMmol = 0;
        if (measureResult != 0) {
            // mg/dL to mmol/L
            measureResultInMmol = measureResult / 18;
        }

        String displayUnits = EmergencyModeHelper.getMeasurmentUnits(Dario.getRes(), mGlobalPreferences);
        // Only the exact string "mgdl" picks mg/dL; any other value, null included, takes the
        // mmol/L path.
        boolean isInMgs = "mgdl".equals(displayUnits);

        if (!isInMgs) {
            measureResult = measureResultInMmol;
        }

        String resString;
        if (isInMgs) {
            resString = MeasurementPresenterStateManager.formatMeasurementResultInMgdl(measureResult);
        } else {
            resString = MeasurementPresenterStateManager.formatMeasurementResultInMmol(measureResult);
        }

        // Order: the formatted value is shown first, then the raw device data is sent, then header
        // clicks are blocked.
        getViewReference().showLastMeasurementInfoFromEmergency(resString, isInMgs);
        getViewReference().sendMeasurementToServer(driverDevice);
        disableSlidingMenu();
    }

    @Override
    public void onNotificationFreshStripArrived() {
        getViewReference().showPlaceAnddropOfControlSolutionInCircleView();
    }

    /**
     * Blocks header button clicks once a result is on screen.
     */
    void disableSlidingMenu() {
        getViewReference().disableHeaderButtonsClick();
    }

    /*
     * Handle events
     */

    @Override
    public void onFullViewRequested() {
        // Tears down this state's multitouch and views before asking the manager to switch to
        // FULL_VIEW.
        onStateDestroyed();
        getStateManager().changeState(PresenterStateManager.PRESENTER_STATE.FULL_VIEW);
    }


    @Override
    public void onGlucoConnected(DriverDevice driverDevice) {
        getViewReference().showEmergencyModeGlucoViewsIn(driverDevice);
    }

    @Override
    public void onGlucoDisConnected() {
        getViewReference().hideEmergencyModeGlucoViewsIn();
    }

    @Override
    public void onViewAppeared() {

    }

    /**
     * Leaving the view exits to the full view, the same way the back button does below.
     */
    @Override
    public void onViewDisappeared() {
        onFullViewRequested();
    }

    @Override
    public void onFling(int direction) {

    }

    @Override
    public void onBackButtonPressed() {
        onFullViewRequested();
    }

    @Override
    public void onSyncFinished() {

    }

    /**
     * Overrides the base handler, so the RECORD_AUDIO permission flow in AbstractFragmentPresenter
     * does not run in this state or in its subclass.
     */
    @Override
    public void onNewMessageFromGlucoMeter(DarioGMNotification notification) {
        // The view is offered the notification to store as its last one before it handles it; the
        // view decides whether to keep it.
        getViewReference().setLastNotificationIfAppropriate(notification);
        getViewReference().handleGMNotification(notification);
    }

    @Override
    public void onHeaderTypeRequested() {
        // Uses the all-slide-controls header with the test-measurement title taken from the
        // resources.
        getViewReference().setHeaderType(HeaderControlType.ALL_SLIDE_CONTROLS, mRes.getString("DarioMenuItemTitleTestMeasurement"));
    }

    @Override
    public void onSwapToTroubleShootingInvoked() {
        getViewReference().swapToTroubleShootingFragment();
    }

    @Override
    public void onUpdateHeader_againInvoked() {
        getViewReference().showGeneralEmergencyInstructions();
    }

    @Override
    public void onControlSolutionRequested() {

    }

    /*
     * Helper methods
     */

    @Override
    public void sendLogsToUserMultiClicked() {
        // Logs are sent only while no glucometer is connected.
        if (!getStateManager().isGlucoMeterConnected()) {
            DarioLogUtils.sendLogs();
        }
    }

    /**
     * Protected so MeasurementEmergencyPresenter can replace both multitouch hooks with no-ops.
     */
    protected void activateMultitouchAction() {
        getViewReference().activateControlSolutionMultiTouch();
    }

    protected void deactivateMultitouchAction() {
        getViewReference().dactivateControlSolutionMultiTouch();
    }
}
