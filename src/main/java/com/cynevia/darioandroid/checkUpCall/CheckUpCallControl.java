/*
 * Drives the check-up call popup. requestShowPopup registers this control as an observer of the
 * logged-in user's membership. Each membership update re-checks the checkup_call_feature flag and
 * the checkup_call_expert value, then shows the popup in a progress state and fetches the expert
 * schedule for the device time zone. The popup reports call, schedule, confirm, back and close
 * actions through CheckUpCallback. Hiding the popup leads to clear, which drops the popup and
 * unregisters the observer. A late membership update or schedule reply then finds no popup and
 * does nothing.
 */
package com.cynevia.darioandroid.checkUpCall;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.checkUpCall.tool.CheckUpCallEvent;
import com.cynevia.darioandroid.checkUpCall.tool.CheckUpCallback;
import com.cynevia.darioandroid.checkUpCall.tool.CheckUpState;
import com.cynevia.darioandroid.checkUpCall.tool.ScheduleConfirmModel;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.membership.MembershipModel;
import com.cynevia.darioandroid.membership.UserMembershipControl;
import com.cynevia.darioandroid.rest.RestApiUser;
import com.cynevia.darioandroid.rest.model.checkUp.CheckUpCallScheduleConfirmModel;
import com.cynevia.darioandroid.rest.model.checkUp.CheckUpExpertModel;
import com.cynevia.darioandroid.user.activation.UserStateHolder;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.UpdateListener;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class CheckUpCallControl implements CheckUpCallback, UpdateListener<MembershipModel> {

    public static final String TAG = "CheckUpCall";

    /**
     * Non-null only while observing; it is set lazily on the first show request, and only for a
     * logged-in user.
     */
    private UserMembershipControl userMembershipController;
    private CheckUpCallPopup activePopup;

    private void initUserMembershipController() {
        Log.d(TAG, "initUserMembershipController");
        UserStateHolder userState = Dario.getInstance().getAppComponent().getUserStateManager();

        // With no logged-in user nothing is registered, so requestShowPopup sees a null model and
        // shows nothing.
        if (userState.isUserLoggedIn()) {
            userMembershipController = userState.getUserComponent().getUserMembershipControl();
            userMembershipController.addObserver(this);
        }
    }

    public void clear() {
        Log.d(TAG, "clear");
        if (activePopup != null) {
            activePopup.hide();
        }
        activePopup = null;

        if (userMembershipController != null) {
            userMembershipController.removeObserver(this);
            userMembershipController = null;
        }
    }


    public void requestShowPopup(CheckUpCallPopup popup) {
        Log.d(TAG, "requestShowPopup");

        // Registers at most once until clear resets the controller.
        if (userMembershipController == null) {
            initUserMembershipController();
        }

        // The popup is stored before the model check so that a later membership update can still
        // show it if no model is available yet.
        activePopup = popup;

        MembershipModel membershipModel = userMembershipController == null ? null : userMembershipController.getMembershipModel();
        updatePopupFromModelAndShow(membershipModel);
    }

    private void updatePopupFromModelAndShow(MembershipModel membershipModel) {
        Log.d(TAG, "updatePopupFromModelAndShow: " + (membershipModel == null ? "model null" : "model not null") + "; popup = " + (activePopup == null ? "null" : "ready"));

        // The popup shows only when both the popup and the model are present, so whichever of the
        // two arrives last triggers the show.
        if (activePopup == null || membershipModel == null) {
            return;
        }


        boolean isFeatureEnabled = membershipModel.getFeatures().isFeatureEnabled("checkup_call_feature");
        Log.d(TAG, "checkup_call_feature" + " enabled = " + isFeatureEnabled);
        if (!isFeatureEnabled) {
            // A disabled feature tears everything down, including the observer, so later updates
            // no longer reach this popup.
            clear();
            return;
        }

        String expertFeatureValue = membershipModel.getFeatures().getValue("checkup_call_expert");
        Log.d(TAG, "checkup_call_expert" + " = " + expertFeatureValue);
        if (expertFeatureValue == null) {
            clear();
            return;
        }

        // The popup stays in PROGRESS until the schedule reply arrives; state, texts and callback
        // are set before show.
        activePopup.applyState(CheckUpState.PROGRESS);
        activePopup.applyLocalization();
        activePopup.setCallback(this);
        activePopup.show();

        TimeZone tz = TimeZone.getDefault();

        String timezone = tz.getID();
        // The raw offset excludes daylight saving; for example, a zone at UTC+2 sends 7200
        // seconds.
        long timezoneOffset = TimeUnit.MILLISECONDS.toSeconds(tz.getRawOffset());


        Map<String, Object> timeZoneRequestMap = new HashMap<>();
        timeZoneRequestMap.put("timezone", timezone);
        timeZoneRequestMap.put("timezoneOffset", timezoneOffset);

        final CheckUpCallControl control = this;
        RestApiUser.checkupCallGetExpertSchedule(timeZoneRequestMap, (expertGetModel -> {
            Log.d(TAG, "checkupCallGetExpertSchedule done: expertModel = " + expertGetModel);
            if (expertGetModel == null || expertGetModel.data == null) {
                //Request error. Close popup.
                control.clear();
                return;
            }

            // The popup may have been cleared while the request ran. The initial state is applied
            // only if the user has not already moved past PROGRESS.
            if (control.activePopup != null) {
                control.activePopup.setExpertModel(expertGetModel.data);
                if (control.activePopup.getState() == CheckUpState.PROGRESS) {
                    control.activePopup.applyInitialState();
                }
            }
        }));
    }

    @Override
    public void onHidden(CheckUpCallPopup popup) {
        Log.d(TAG, "onHidden");
        // The callback is detached first so the hidden popup cannot trigger further actions on
        // this control.
        popup.setCallback(null);
        clear();
    }

    @Override
    public void onCallUsNowClick(CheckUpCallPopup popup, CheckUpExpertModel expertModel) {
        Log.d(TAG, "onCallUsNowClick");
        // The dial starts before the popup hides and the CheckUpCallEvent is posted.
        DarioUtils.startCall(Dario.getInstance().getMainActivityIfAvailable(), expertModel.getPhone());

        popup.hide();

        DarioEventBus.getInstance().post(new CheckUpCallEvent());
    }

    @Override
    public void onScheduleClick(CheckUpCallPopup popup) {
        Log.d(TAG, "onScheduleClick");
        popup.applyState(CheckUpState.EDIT_SCHEDULE);
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onConfirmScheduleClick(final CheckUpCallPopup popup, final CheckUpExpertModel expertModel, final ScheduleConfirmModel scheduleConfirmModel) {
        Log.d(TAG, "onConfirmScheduleClick " + scheduleConfirmModel);
        // The phone number is written in the background to the existing static-data entry "sphn".
        // Nothing is written when that entry is absent, and the schedule request below does not
        // wait for the write.
        if (scheduleConfirmModel.isShouldSaveUserPhoneNumber()) {
            AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {
                @Override
                protected Void doInBackground(String... params) {
                    DBAdapter dbAdapter = DBAdapter.getInstance();

                    DarioEventStaticDataChange phoneStatic = dbAdapter.getStaticData("sphn");
                    if (phoneStatic != null) {
                        phoneStatic.setValue(params[0]);
                        dbAdapter.setStaticData(phoneStatic);
                    }
                    return null;
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, scheduleConfirmModel.getUserPhoneNumber());
        }

        // Without an expert or a chosen time slot the schedule request is skipped, but the popup
        // still closes.
        if (expertModel != null && scheduleConfirmModel.getInterval() != null) {
            CheckUpCallScheduleConfirmModel requestModel = new CheckUpCallScheduleConfirmModel();
            requestModel.setCallbackNumber(scheduleConfirmModel.getUserPhoneNumber());

            requestModel.setStartTime(scheduleConfirmModel.getInterval().first);
            requestModel.setEndTime(scheduleConfirmModel.getInterval().second);
            requestModel.setExpertId(expertModel.getExpertId());

            // A null response body counts as failure. The toast is skipped while the app is in the
            // background.
            RestApiUser.checkupCallScheduleConfirm(requestModel, responseBody -> {
                if (!Dario.getInstance().isAppInBackgroundState()) {
                    Toast.makeText(popup.getContext(), responseBody == null ? "Schedule fail" : "Schedule success", Toast.LENGTH_SHORT).show();
                }
            });
        }

        // The popup closes right away, without waiting for either background step.
        popup.hide();
    }

    @Override
    public void onCloseClick(CheckUpCallPopup popup) {
        Log.d(TAG, "onCloseClick");
        popup.hide();
    }

    @Override
    public void onBackClick(CheckUpCallPopup popup) {
        // Back returns the popup to its initial state instead of closing it.
        popup.applyInitialState();
    }


    @Override
    public void onUpdate(MembershipModel membershipModel) {
        Log.d(TAG, "onMembershipUpdate");
        updatePopupFromModelAndShow(membershipModel);
    }
}
