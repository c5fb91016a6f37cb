/*
 * Declares the two sides of the measurement screen's model-view-presenter contract.
 * MeasurementViewOps lists the commands a presenter may give the screen: circle messages, header
 * and button state, chat, popups and IToolTipView getters. MeasurementPresenterOps lists the
 * lifecycle, device, sync and notification events the screen reports back. The presenter side
 * includes callbacks for view creation, appearance, disappearance and destruction.
 */
package com.cynevia.darioandroid.fragments.measurement;

import android.support.annotation.DrawableRes;
import android.view.View;

import com.cynevia.darioandroid.custom.base.IToolTipView;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.glucometer.DriverDevice;
import com.cynevia.darioandroid.notifications.DarioNotification;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotification;
import com.cynevia.darioandroid.popups.InfoAlertPopup;
import com.cynevia.darioandroid.user.activation.UserMetaDataHolder;

import rx.Observable;

public interface InterfaceMeasurementMVP {
    interface MeasurementViewOps {

        void activateMeasurementCircleFling();
        void deactivateMeasurementCircleFling();

        void enableHeaderButtonsClick();
        void disableHeaderButtonsClick();

        /**
         * Enabling takes a flag saying whether a notification is present; unlike the header
         * buttons above, no matching disable method is declared.
         */
        void enableScreenButtonsClick(boolean notificationPresent);

        /**
         * Takes the remaining day count when enabling; disabling needs no argument.
         */
        void enableMembershipButton(int daysUntilExpiration);
        void disableMembershipButton();
        /**
         * Like getShareButtonView and the getters at the end, returns the element typed as
         * IToolTipView rather than a plain View.
         */
        IToolTipView getMembershipView();

        void hideFullModeViews();
        void showFullModeViews();
        void showEmergencyModeGlucoViewsIn(DriverDevice device);
        void hideLedFunctionality();
        void showLedFunctionality();
        void hideEmergencyModeGlucoViewsIn();



        void handleDarioNotificationNoStrip();
        void showStatisticsInCircle(int unconsumedEventsCounter);
        void showPlaceAnddropOfControlSolutionInCircleView();
        void showPlaceAndDropOfBloodInCircleView();
        void showTapPlusToLogAnEntryMessage();
        void activateControlSolutionMultiTouch();
        void dactivateControlSolutionMultiTouch();

        void handleGMNotification(DarioNotification gmNotification);
        void setLastNotificationIfAppropriate(DarioGMNotification gmNotification);
        void swapToTroubleShootingFragment();
        void handleLastNotificationIfGlucoConnected();
        void setLastGlucoseMeasurementReadFromDBToPreferences();

        void showLastMeasureOrHandleLastNotificationWhenGlucoIsConnected();
        void sendMeasurementToServer(DriverDevice d);
        void showLastMeasurementInfo(DriverDevice driverDevice);
        /**
         * Unlike the void overload taking a device, this one takes a stored measurement plus user
         * metadata and returns a boolean to the caller.
         */
        boolean showLastMeasurementInfo(DarioEventGlucoseMeasurement gm, UserMetaDataHolder metaData);
        void showLastMeasurementInfoFromEmergency(String resultString, boolean isHigh);
        void updateMeasurementCircle();

        void initPlusButton();

        void removeChatFloatingButtonAction();
        void openChatScreen();

        void setHeaderType(HeaderControlType type, String headerText);
        void setNewEventHappenedField(boolean value);

        void setBigTextHeaderSize();

        void setUnconsumedNumberOfMessages(Long UNumberOfMessages);
        void setCanDisplayResultfield(boolean value);

        String getScreenName();

        void showErrorInCircle(String errorTitle, String errorMessage, @DrawableRes int iconResId);
        void showChatButton(View.OnClickListener onChatClicked, boolean show);
        void hideChatButton();
        void showMessageInCircle(String messageTitle, String messageInstructions, int instructionsResID);

        void updateHypoAlertValue(float hypoValue);

        /**
         * The answer comes back as an rx Observable of Boolean rather than a return value, so the
         * caller must subscribe to receive it.
         */
        Observable<Boolean> showTwoButtonsAlertDialogForResult(String title, String message);


        void performMainActivityDefaultBackPressAction();
        void showGeneralEmergencyInstructions();
        /**
         * Returns the popup it shows, so the caller can keep a handle to it; onOkClicked is the
         * Runnable tied to its OK action.
         */
        InfoAlertPopup showNoPermissionPopUp(String title, String subTitle, Runnable onOkClicked);

        void openQde(float result, Long timeStamp);


        IToolTipView getShareButtonView();

        IToolTipView getMeasurementView();
        IToolTipView getStatisticsView();
        IToolTipView getChatView();
        IToolTipView getUpgradeButtonView();
    }

    interface MeasurementPresenterOps {
        /**
         * Only two states; no method in this interface takes or returns it.
         */
        enum GlucoState {
            CONNECTED,
            DISCONNECTED,
        }


        void onFullViewRequested();
        void onControlSolutionRequested();
        void onBackButtonPressed();

        /**
         * The connect event carries the device, but the disconnect event carries none; new
         * readings arrive separately through onNewResultFromGluco.
         */
        void onGlucoConnected(DriverDevice d);
        void onGlucoDisConnected();
        void onViewCreated();
        void onViewAppeared();
        void onViewDisappeared();
        void onViewDestroyed();
        void onUpdateFragmentState(boolean isAlreadyWithGluco);

        void onNewResultFromGluco(DriverDevice driverDevice);

        void onHeaderTypeRequested();
        void onUpdateHeader_againInvoked();

        void onNotificationFreshStripArrived();

        void onNewMessageFromGlucoMeter(DarioGMNotification gmNotification);

        void sendLogsToUserMultiClicked();
        void onFling(int fillingSide);
        void onSwapToTroubleShootingInvoked();
        void onSyncFinished();

    }
}
