/*
 * Counts failed logins for one login screen, starting from zero at construction or after
 * initMonitor. The first failure turns on the emergency-mode control, and every failure from the
 * third on shows an alert offering emergency mode. Button 0 closes the login screen and opens
 * TabDarioActivity with the is_emergency_mode extra. Any other button acts as a back press. The
 * alert is kept in a field while it shows so callers can ask whether the invitation is visible.
 */
package com.cynevia.darioandroid.emergencymode;

import android.content.Intent;

import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.dialogs.AlertDialogFragment;
import com.cynevia.darioandroid.dialogs.IAlertDialogResultListener;
import com.cynevia.darioandroid.fragments.registration.LoginActivity;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.views.EmergencyMode;

/**
 * Manager class, that monitors attempts to login.
 * It keeps track of failed login attempts,
 * alert user if login attempts count gets to maximum.
 */

public class LoginMonitor {

    /**
     * Compared with >=, so the fourth and later failures show the alert again.
     */
    private static final int MAXIMAL_LOGIN_FAILURES_COUNT = 3;
    /**
     * With a value of 1, the emergency-mode control is switched on from the very first failure.
     */
    private static final int FAILURES_COUNT_TO_SHOW_BUTTON = 1;

    private int mLoginFailuresCount;
    private AlertDialogFragment mAlertDialog;
    private LoginActivity mActivity;
    private EmergencyMode mEmergencyMode;

    public LoginMonitor(LoginActivity activity, EmergencyMode emergencyMode) {
        mActivity = activity;
        mEmergencyMode = emergencyMode;

        initMonitor();
    }

    public void initMonitor() {
        mLoginFailuresCount = 0;
        // Only forgets the dialog reference and does not dismiss a dialog that is already showing.
        mAlertDialog = null;
    }

    public boolean isEmergencyModeInvitationShowing() {
        return mAlertDialog != null;
    }

    public void loginFailed() {
        mLoginFailuresCount++;
        if (mLoginFailuresCount >= FAILURES_COUNT_TO_SHOW_BUTTON) {
            mEmergencyMode.changeMode(true);
        }

        if (mLoginFailuresCount >= MAXIMAL_LOGIN_FAILURES_COUNT) {
            // The returned dialog is kept so isEmergencyModeInvitationShowing stays true until a
            // button is handled.
            mAlertDialog = mActivity.showAlert(140,
                    mActivity.getRes().getString("LVEmergencyAlertTitle"),
                    mActivity.getRes().getString("LVEmergencyAlertMessage"),
                    new IAlertDialogResultListener() {
                        @Override
                        public void onResult(AlertDialogFragment dialog, int whichButton) {
                            if (whichButton == 0) {
                                startEmergencyMode();
                            } else {
                                mActivity.onBackPressed();
                            }
                            dialog.dismiss();
                            // Cleared after dismissal so the invitation no longer counts as
                            // showing.
                            mAlertDialog = null;
                        }
                    });
        }
    }

    private void startEmergencyMode() {
        // The login screen is finished before the main screen starts, so going back does not
        // return to it.
        mActivity.finish();

        Intent navigationIntent = new Intent(mActivity, TabDarioActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a TabDarioActivity already in the task instead of
        // stacking a new one.
        navigationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        navigationIntent.putExtra("is_emergency_mode", true);
        mActivity.startActivity(navigationIntent);
    }
}
