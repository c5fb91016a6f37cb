/*
 * Lets the user change the account email by entering a new address and the current password, then
 * sending them to the server. A shared text watcher copies both fields into newEmail (lowercased)
 * and currentPassword on every edit and enables done only when both are non-empty. Done checks
 * connectivity, disables itself and calls DarioHttpApi.changeEmail. On success, sugar profile
 * reminders are cleared and a confirmation is shown. Dismissing the confirmation stores the new
 * email as the last user mail, rebuilds the reminders and navigates back. On error, the server
 * message is shown and the screen also navigates back.
 */
package com.cynevia.darioandroid.fragments.settings.account.change;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.appsee.Appsee;
import com.cynevia.darioandroid.BaseActivity;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.communication.DarioHttpApi;
import com.cynevia.darioandroid.communication.IResultHandler;
import com.cynevia.darioandroid.custom.simpleRows3.AccountTextValueRow;
import com.cynevia.darioandroid.custom.simpleRows3.EditTextValueRow;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventSugarProfile;
import com.cynevia.darioandroid.dialogs.AlertDialogFragment;
import com.cynevia.darioandroid.dialogs.IAlertDialogResultListener;
import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.header.HeaderFragment;
import com.cynevia.darioandroid.fragments.reminders.main.DarioReminderBase;
import com.cynevia.darioandroid.fragments.reminders.main.RemindController;
import com.cynevia.darioandroid.fragments.settings.account.AccountSettingsTransitFragment;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.NetworkUtils;
import com.cynevia.darioandroid.utils.PreferencesUtils;
import com.cynevia.darioandroid.utils.ReminderUtils;

import java.util.ArrayList;
import java.util.List;

public class ChangeEmailFragment extends BaseTabFragment {

    private EditTextValueRow mPassword;
    private EditTextValueRow mNewEmail;
    private AccountTextValueRow mCurrentEmail;

    private String newEmail;
    private String currentPassword;

    /**
     * Holds the task returned by changeEmail; the shown code only stores it.
     */
    private AsyncTask changeEmailAsyncTask;

    /**
     * {@inheritDoc}
     */
    @Override
    protected FragmentManager initializeFragmentManager() {
        return getParentFragment().getChildFragmentManager();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.change_email_layout3version, null);

        mCurrentEmail = ((AccountTextValueRow) root.findViewById(R.id.current_email));
        mNewEmail = ((EditTextValueRow) root.findViewById(R.id.new_email));
        mPassword = ((EditTextValueRow) root.findViewById(R.id.password));

        mCurrentEmail.hideSeparator();

        // Hide CurrentEmail Row icon
        mCurrentEmail.setImageVisibility(View.GONE);
        mCurrentEmail.setValueLeftMarginInDp(128);
        mNewEmail.setInputType((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS));
        mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                handleButtonState();
            }
        };
        // One watcher on both fields, so editing either one re-evaluates the done button.
        mPassword.addTextChangedListener(textWatcher);
        mNewEmail.addTextChangedListener(textWatcher);


        // consume all touch events so they don't reach the views below
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true marks every touch as handled.
                return true;
            }
        });
        // Syncs the done button with the fields' contents as inflated.
        handleButtonState();
        Appsee.markViewAsSensitive(mCurrentEmail);
        Appsee.markViewAsSensitive(mNewEmail);
        Appsee.markViewAsSensitive(mPassword);
        return root;
    }

    private void handleButtonState() {
        currentPassword = mPassword.getText().toString();
        // The email is lowercased before it is sent and stored, while the password is kept exactly
        // as typed.
        newEmail = mNewEmail.getText().toString().toLowerCase();
        // Only a truly empty string disables done; whitespace counts as content.
        if (currentPassword.isEmpty() || newEmail.isEmpty())
            mContainerActivity.mHeader.setDoneButtonEnableMode(false);
        else
            mContainerActivity.mHeader.setDoneButtonEnableMode(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void updateFragmentState() {
        this.mContainerActivity.getBaseLayout().setSlideAllowed(false);

        HeaderFragment.HeaderControl backControl = new HeaderFragment.HeaderControl(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DarioUtils.hideKeyboard(mContainerActivity);
                        switchToPreviousFragment();
                    }
                });

        // Starts disabled; handleButtonState enables it once both fields have text.
        final HeaderFragment.HeaderControl doneControl = new HeaderFragment.HeaderControl(HeaderFragment.HeaderControl.HeaderControlState.DISABLED,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DarioUtils.hideKeyboard(mContainerActivity);
                        // Disabled at once to block repeat taps while the request runs, and
                        // re-enabled by both result handlers. On the no-network path it stays
                        // disabled until an edit reruns handleButtonState.
                        mContainerActivity.mHeader.setDoneButtonEnableMode(false);
                        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
                        Boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(cm);
                        if (!isNetworkAvailable) {
                            ((BaseActivity) getActivity()).showAlert(1,
                                    mRes.getString("LVErorrViewTitleRecoveryPasswordEmailIsNotValid"),
                                    mRes.getString("ASNoInternetConnectionError"));
                            return;
                        }

                        DarioHttpApi darioHttpApi = new DarioHttpApi(mApp);

                        // Sends the values captured by the last text change, along with the
                        // current email held by mApp.
                        changeEmailAsyncTask = darioHttpApi.changeEmail(currentPassword, mApp.getUserEmail(), newEmail, mContainerActivity, new IResultHandler() {
                            @Override
                            public void handleSuccess() {
                                // Reminders are cleared before the dialog appears and rebuilt only
                                // after the user dismisses it.
                                clearSugarProfileReminders();
                                mContainerActivity.showAlert(1, mRes.getString("CEVSuccessAlertDialogTitle"),
                                        mRes.getString("CEVSuccessAlertDialogMessage", newEmail),
                                        new IAlertDialogResultListener() {
                                            @Override
                                            public void onResult(AlertDialogFragment dlg, int buttonID) {
                                                mContainerActivity.mHeader.setDoneButtonEnableMode(true);
                                                // Records the new address so it is remembered as the
                                                // last user mail.
                                                mApp.getPreferences().setLastUserMail(newEmail);
                                                updateRemindersAfterEmailChange();
                                                dlg.dismiss();
                                                switchToPreviousFragment();
                                            }
                                        });
                            }

                            @Override
                            public void handleError(Throwable throwable) {
                                mContainerActivity.mHeader.setDoneButtonEnableMode(true);
                                // The throwable's message becomes the dialog body.
                                mContainerActivity.showAlert(1, mRes.getString("AlertTitleError"),
                                        throwable.getMessage(), new IAlertDialogResultListener() {
                                            @Override
                                            public void onResult(AlertDialogFragment dlg, int buttonID) {
                                                DarioUtils.hideKeyboard(mContainerActivity);
                                                // A failed change also leaves the screen once the
                                                // dialog is answered.
                                                switchToPreviousFragment();
                                                dlg.dismiss();
                                                mContainerActivity.mHeader.setDoneButtonEnableMode(true);
                                            }
                                        });
                            }
                        });
                    }
                });
        // The title is uppercased before it is shown in the header.
        mContainerActivity.mHeader.showControl(HeaderControlType.EDITING, backControl, null, doneControl)
                .setTitle(mRes.getString("CEVChangeEmailTitle").toUpperCase());

    }


    private void switchToPreviousFragment() {
        mContainerActivity.getScreenSwitchController().showPreviousChildFragment(mFm);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void applyLocalization(DarioResources dr, ApplyLocalizationReason reason) {
        mPassword.setInfo(dr.getString("CEVCurrentPasswordTitle"));
        String newEmailPlaceholderText = dr.getString("CEVNewEmailPlaceholder");
        mPassword.setHint(newEmailPlaceholderText);

        mNewEmail.setInfo(dr.getString("CEVNewEmailTitle"));
        mNewEmail.setHint(newEmailPlaceholderText);

        mCurrentEmail.setInfo(dr.getString("CEVCurrentEmailTitle"));
        // The current email is read again from mApp on each localization pass.
        mCurrentEmail.setValue(mApp.getUserEmail());

    }

    @Override
    protected Class<?> getMainFragmentClass() {
        return AccountSettingsTransitFragment.class;
    }

    private void updateRemindersAfterEmailChange() {
        // Reads stored reminders and sugar profiles and passes them to the listener, which
        // reschedules the sugar profile reminders.
        RemindController remindController = new RemindController(Dario.getInstance());

        // read data and then process it
        remindController.readData(getDBAdapter(), new RemindController.OnDataReadyListener() {
            @Override
            public void onDataReady(List<DarioReminderBase> list, List<DarioEventSugarProfile> sugarProfiles) {
                // Wraps the delivered profiles in a new ArrayList before handing them to
                // ReminderUtils.
                ReminderUtils.setSugarProfileReminders(Dario.getInstance(), new ArrayList<DarioEventSugarProfile>(sugarProfiles));
            }
        });

    }

    private void clearSugarProfileReminders() {
        DBAdapter dbAdapter = DBAdapter.getInstance(Dario.getInstance());
        // When no adapter instance is returned, nothing is cleared and the preference flag is left
        // unchanged.
        if (dbAdapter != null) {
            ArrayList<DarioEventSugarProfile> sugarProfileList = dbAdapter.getSugarProfiles();
            ReminderUtils.clearSugarProfileReminders(Dario.getInstance(), sugarProfileList);
            // Stores the flag as the string "false" to record that the sugar profile reminders are
            // no longer set.
            PreferencesUtils.setSharedPreference(Dario.getInstance().getApplicationContext(), "SugarProfilesRemindersWasSet", String.valueOf(false));
        }
    }
}
