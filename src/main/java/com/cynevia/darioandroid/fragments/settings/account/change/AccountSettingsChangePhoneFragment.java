/*
 * Lets the user edit the stored phone number on a settings screen that belongs to the account
 * settings flow. The starting value comes from the fragment arguments under PHONE_VALUE_KEY. Every
 * text change reruns validation, which updates the header's done button and the row's valid look
 * only when the result flips. On done, the input is formatted, shown back in the row and, when it
 * differs from the starting value, written to the "sphn" static data record on a background
 * thread. Both done and back then return to the previous child fragment.
 */
package com.cynevia.darioandroid.fragments.settings.account.change;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appsee.Appsee;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.header.HeaderFragment;
import com.cynevia.darioandroid.fragments.settings.account.AccountSettingsTransitFragment;
import com.cynevia.darioandroid.fragments.settings.account.views.AccountSettingsEditPhoneTextRow;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.Validation;
import com.cynevia.darioandroid.utils.phone.UserPhoneCheckHelper;

public class AccountSettingsChangePhoneFragment extends BaseTabFragment {

    public static final String PHONE_VALUE_KEY = "phone_value";

    private AccountSettingsEditPhoneTextRow mEditPhoneRow;
    private String mCurrentPhoneNumber;
    /**
     * Last validation result pushed to the header and row. Null means nothing has been pushed yet,
     * so the first check always applies its result.
     */
    private Boolean mIsValid;

    @Override
    protected Class<?> getMainFragmentClass() {
        return AccountSettingsTransitFragment.class;
    }

    @Override
    protected FragmentManager initializeFragmentManager() {
        return this.getParentFragment().getChildFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.account_settings_change_phone_fragment, null);
        // Reset so a newly created view gets the valid state pushed again, even when the result
        // matches the one from the previous view.
        mIsValid = null;
        initEditPhoneRow();
        Appsee.markViewAsSensitive(mEditPhoneRow);
        return mRootView;
    }

    private void initEditPhoneRow() {
        mEditPhoneRow = (AccountSettingsEditPhoneTextRow) mRootView.findViewById(R.id.change_phone_row);

        Bundle args = this.getArguments();
        // Missing arguments or a missing key give null, meaning no number exists yet. Validation
        // and save treat null differently from an empty string.
        mCurrentPhoneNumber = args != null ? args.getString(PHONE_VALUE_KEY, null) : null;
        if (mCurrentPhoneNumber != null) {
            mEditPhoneRow.setValueText(mCurrentPhoneNumber);
        }

        mEditPhoneRow.setValueTextWatcher(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String currentStringValue = s.toString();
                updateValidStateIfNecessary(currentStringValue);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no code
            }

            @Override
            public void afterTextChanged(Editable s) {
                // no code
            }
        });
    }

    private void updateValidStateIfNecessary(String phone) {
        // An empty field is valid when a number already exists (the user is clearing it) or when
        // the region does not require a phone. Otherwise the text must pass phone validation.
        // Example: mCurrentPhoneNumber null and phone mandatory, so empty input gives isValid
        // false.
        boolean isValid = (phone.isEmpty() && (mCurrentPhoneNumber != null || !UserPhoneCheckHelper.isPhoneMandatoryForRegion()))
                || Validation.isPhoneNumberValid(phone);
        // Pushes only on the first check or when the result changes, so repeated keystrokes with
        // the same validity cause no UI work.
        if (mIsValid == null || mIsValid.booleanValue() != isValid) {
            mIsValid = isValid;
            mContainerActivity.mHeader.setDoneButtonEnableMode(isValid);
            mEditPhoneRow.changeValidState(isValid);
        }
    }

    @Override
    protected void updateFragmentState() {
        this.mContainerActivity.getBaseLayout().setSlideAllowed(false);

        HeaderFragment.HeaderControl backControl = new HeaderFragment.HeaderControl(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchToPreviousFragment();
                    }
                });

        // Done starts disabled. The validation call at the end of this method may enable it.
        final HeaderFragment.HeaderControl doneControl = new HeaderFragment.HeaderControl(HeaderFragment.HeaderControl.HeaderControlState.DISABLED,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleSave();
                    }
                });

        mContainerActivity.mHeader.showControl(HeaderControlType.EDITING, backControl, null, doneControl);

        // Applies the current field contents to the freshly installed done control.
        updateValidStateIfNecessary(mEditPhoneRow.getValue());
    }

    @Override
    public void applyLocalization(final DarioResources dr,ApplyLocalizationReason reason) {
        mContainerActivity.mHeader.setTitle(dr.getString("PNSettingsChangeTitle"));
        mEditPhoneRow.setLabelText(dr.getString("PNPhoneNumberTitle"));
    }

    // Event Handlers

    private void handleSave() {
        String phone = mEditPhoneRow.getValue();
        // Empty input stays empty instead of being passed to the formatter.
        String formattedPhone = phone.isEmpty() ? "" : UserPhoneCheckHelper.formatPhoneNumber(phone);
        mEditPhoneRow.setValueText(formattedPhone);

        // Saves only when the formatted value differs from the starting one, and skips the case
        // where there was no number and the field is still empty. Example: starting null and field
        // empty gives "" not equal to null, but the second clause is false, so nothing is saved. A
        // starting number with an empty field saves "".
        if (!formattedPhone.equals(mCurrentPhoneNumber) && (mCurrentPhoneNumber != null || !formattedPhone.isEmpty())) {
            savePhoneProperty(formattedPhone);
        }

        // Navigation happens at once, without waiting for the background write to finish.
        switchToPreviousFragment();
    }

    private void savePhoneProperty(String phone) {
        // Uses the thread pool executor so the write runs in parallel rather than queued on the
        // serial executor.
        new AsyncTask<String, Void, Void>() {

            @Override
            protected Void doInBackground(String... params) {
                String phone = params[0];
                DBAdapter dbAdapter = getDBAdapter();

                DarioEventStaticDataChange phoneData = dbAdapter.getStaticData("sphn");
                // With no existing "sphn" record nothing is written; this method never creates
                // one.
                if (phoneData != null) {
                    phoneData.setValue(phone);
                    dbAdapter.setStaticData(phoneData);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, phone);
    }

    private void switchToPreviousFragment() {
        // Hides the keyboard and clears focus before leaving the screen.
        DarioUtils.hideKeyboardClearFocus(mContainerActivity);
        mContainerActivity.getScreenSwitchController().showPreviousChildFragment(mFm);
    }
}
