/*
 * Lets the user change their account password using three masked rows: current password, new
 * password and confirmation. One shared text watcher calls handleButtonState after every edit,
 * which caches the three strings and enables the header's done button only while none of them is
 * empty. The done handler in updateFragmentState reads those cached strings. It checks the new
 * password with Validation, checks that the confirmation matches, and then sends the change
 * through DarioHttpApi. Both the success and the error result show an alert, and dismissing it
 * returns to the previous child fragment.
 */
package com.cynevia.darioandroid.fragments.settings.account.change;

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
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.communication.DarioHttpApi;
import com.cynevia.darioandroid.communication.IResultHandler;
import com.cynevia.darioandroid.custom.simpleRows3.EditTextValueRow;
import com.cynevia.darioandroid.dialogs.AlertDialogFragment;
import com.cynevia.darioandroid.dialogs.IAlertDialogResultListener;
import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.header.HeaderFragment;
import com.cynevia.darioandroid.fragments.settings.account.AccountSettingsTransitFragment;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.Validation;

public class ChangePasswordFragment extends BaseTabFragment {
    private String currentPassword;
    private String newPassword;
    private String confirmNewPassword;
    private AsyncTask changePasswordAsyncTask;

    private EditTextValueRow mCurrentPasswordRow;
    private EditTextValueRow mNewPasswordRow;
    private EditTextValueRow mConfirmPasswordRow;

    @Override
    protected FragmentManager initializeFragmentManager() {
        // Uses the parent fragment's child manager, so getParentFragment() must be non-null and
        // this fragment has to be hosted inside another fragment.
        return getParentFragment().getChildFragmentManager();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout thisContent = (LinearLayout) inflater.inflate(R.layout.change_password_layout_3version, null);
        mCurrentPasswordRow = (EditTextValueRow) thisContent.findViewById(R.id.current_password);
        mNewPasswordRow = (EditTextValueRow) thisContent.findViewById(R.id.new_password);
        mConfirmPasswordRow = (EditTextValueRow) thisContent.findViewById(R.id.confirm_password);

        // Slide gestures are disabled here and again in updateFragmentState, so they stay off
        // whichever runs first.
        mContainerActivity.getBaseLayout().setSlideAllowed(false);

        // Only afterTextChanged acts; the same instance is attached to all three rows, so any edit
        // re-evaluates the done button.
        TextWatcher passwordTextWatcher = new TextWatcher() {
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

        // Password variation masks the typed characters in each row.
        mCurrentPasswordRow.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mNewPasswordRow.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mConfirmPasswordRow.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mCurrentPasswordRow.hideSeparator();
        mCurrentPasswordRow.addTextChangedListener(passwordTextWatcher);
        mNewPasswordRow.addTextChangedListener(passwordTextWatcher);
        mConfirmPasswordRow.addTextChangedListener(passwordTextWatcher);

        // Runs once before any typing, so the cached strings are filled (empty, never null) and
        // the done button starts disabled.
        handleButtonState();
        // Returning true consumes every touch on the content, so touches do not fall through to
        // views behind this fragment.
        thisContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // appsee mark sensitive
        Appsee.markViewAsSensitive(mCurrentPasswordRow);
        Appsee.markViewAsSensitive(mNewPasswordRow);
        Appsee.markViewAsSensitive(mConfirmPasswordRow);

        return thisContent;
    }

    /**
     * Refreshes the cached fields from the rows and toggles the done button. Example: current
     * "abc", new "", confirm "x" gives disabled, because one field is empty.
     */
    private void handleButtonState() {
        currentPassword = mCurrentPasswordRow.getText().toString();
        newPassword = mNewPasswordRow.getText().toString();
        confirmNewPassword = mConfirmPasswordRow.getText().toString();

        if (currentPassword.isEmpty() || newPassword.isEmpty() || confirmNewPassword.isEmpty()) {
            mContainerActivity.mHeader.setDoneButtonEnableMode(false);
        } else {
            mContainerActivity.mHeader.setDoneButtonEnableMode(true);
        }
    }



    @Override
    protected void updateFragmentState() {
        mContainerActivity.getBaseLayout().setSlideAllowed(false);
        // Back hides the keyboard first, so it does not stay open over the previous screen.
        HeaderFragment.HeaderControl backButtonControl = new HeaderFragment.HeaderControl(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarioUtils.hideKeyboard(mContainerActivity);
                switchToPreviousFragment();
            }
        });

        // Starts DISABLED; handleButtonState enables it once all three rows have text.
        HeaderFragment.HeaderControl doneButtonControl = new HeaderFragment.HeaderControl(HeaderFragment.HeaderControl.HeaderControlState.DISABLED, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DarioUtils.hideKeyboard(mContainerActivity);
                // A new password that fails validation, or a confirmation that does not match,
                // only shows an error alert. The user stays on this screen and the done button
                // stays enabled.
                if (Validation.checkEnteredPassword(newPassword)) {
                    if (confirmNewPassword.equals(newPassword)) {
                        // Disabled while the request runs so a second tap cannot start another
                        // change. Both result listeners enable it again.
                        mContainerActivity.mHeader.setDoneButtonEnableMode(false);
                        changePasswordAsyncTask = new DarioHttpApi(mApp).changePassword(currentPassword, newPassword, confirmNewPassword, mContainerActivity, new IResultHandler() {
                            @Override
                            public void handleSuccess() {
                                // password is changed
                                mContainerActivity.showAlert(1, mRes.getString("CPVPasswordChangedTitle"), mRes.getString("CPVPasswordChangedMessage"), new IAlertDialogResultListener() {
                                    @Override
                                    public void onResult(AlertDialogFragment dialog, int result) {
                                        mContainerActivity.mHeader.setDoneButtonEnableMode(true);
                                        dialog.dismiss();
                                        switchToPreviousFragment();
                                    }
                                });
                            }

                            @Override
                            public void handleError(Throwable throwable) {
                                // password is not changed
                                mContainerActivity.showAlert(1, mRes.getString("AlertTitleError"), throwable.getMessage(), new IAlertDialogResultListener() {
                                    @Override
                                    public void onResult(AlertDialogFragment dialog, int result) {
                                        DarioUtils.hideKeyboard(mContainerActivity);
                                        switchToPreviousFragment();
                                        dialog.dismiss();
                                        mContainerActivity.mHeader.setDoneButtonEnableMode(true);
                                    }
                                });
                            }
                        });
                    } else {
                        mContainerActivity.showAlert(1, mRes.getString("AlertTitleError"), mRes.getString("NUWStep1ErrorMessagePasswordDontMatch"));
                    }
                } else {
                    mContainerActivity.showAlert(1, mRes.getString("AlertTitleError"), mRes.getString("CPVErrorMessagePasswordNotValid"));
                }
            }
        });

        // The title is uppercased with the default locale.
        mContainerActivity.mHeader.setTitle(mRes.getString("CPVChangePasswordButtonTitle").toUpperCase());
        mContainerActivity.mHeader.showControl(HeaderControlType.EDITING, backButtonControl, null, doneButtonControl);
    }

    private void switchToPreviousFragment() {
        // mFm comes from the base class and is used to step back within the parent's child stack.
        mContainerActivity.getScreenSwitchController().showPreviousChildFragment(mFm);
    }


    @Override
    public void applyLocalization(DarioResources res, ApplyLocalizationReason reason) {
        // All three rows share the same placeholder hint; only the label passed to setInfo
        // differs.
        mCurrentPasswordRow.setHint(res.getString("CEVNewEmailPlaceholder"));
        mCurrentPasswordRow.setInfo(res.getString("CPVCurrentPasswordTitle"));
        mNewPasswordRow.setHint(res.getString("CEVNewEmailPlaceholder"));
        mNewPasswordRow.setInfo(res.getString("CPVNewPasswordTitle"));
        mConfirmPasswordRow.setHint(res.getString("CEVNewEmailPlaceholder"));
        mConfirmPasswordRow.setInfo(res.getString("CPVConfirmNewPasswordTitle"));
    }


    @Override
    protected Class<?> getMainFragmentClass() {
        return AccountSettingsTransitFragment.class;
    }
}
