/*
 * Tracks whether each registration field is valid. Each check method sorts the text into DEFAULT,
 * VALID or INVALID, stores whether that field counts as valid and passes the overall result to the
 * handler, so the caller can enable registration. Empty input gives DEFAULT, which is not valid,
 * except for the name, where empty counts as valid, and the phone when the region does not require
 * one.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login;

import android.support.annotation.NonNull;

import com.cynevia.darioandroid.fragments.registration.getstarted.login.views.LoginStateCheckable;
import com.cynevia.darioandroid.utils.Validation;
import com.cynevia.darioandroid.utils.phone.UserPhoneCheckHelper;

public class RegistrationSettingsValidator {

    /**
     * Starts valid because an empty name is accepted; the other flags stay false until their field
     * is checked.
     */
    private boolean mIsNameValid = true;
    private boolean mIsEmailValid;
    private boolean mIsPhoneValid;
    private boolean mIsPasswordValid;
    private boolean mIsConfirmPasswordValid;
    /**
     * Read once when the validator is built, so a later region change is not picked up.
     */
    private boolean mShouldCheckPhone;

    public RegistrationSettingsValidator() {
        mShouldCheckPhone = UserPhoneCheckHelper.isPhoneMandatoryForRegion();
    }

    public boolean isValid() {
        // The phone flag only counts when the region requires a phone number.
        return mIsNameValid && mIsEmailValid && mIsPasswordValid && mIsConfirmPasswordValid && (!mShouldCheckPhone || mIsPhoneValid);
    }


    public SettingsItemValidator.ValidationState checkEmail(CharSequence seq, LoginActionsHandler handler) {
        SettingsItemValidator.ValidationState state;

        if (seq.length() == 0) {
            state = SettingsItemValidator.ValidationState.DEFAULT;
        } else {
            if (Validation.isEnteredEmailCorrect(seq.toString())) {
                state = SettingsItemValidator.ValidationState.VALID;
            } else {
                state = SettingsItemValidator.ValidationState.INVALID;
            }
        }
        mIsEmailValid = state.isValid();

        handler.onRegistrationInfoUpdate(isValid());

        return state;
    }

    public SettingsItemValidator.ValidationState checkPhoneNumber(CharSequence seq, String code, LoginActionsHandler handler) {
        SettingsItemValidator.ValidationState state;

        if (seq.length() == 0) {
            state = SettingsItemValidator.ValidationState.DEFAULT;
        } else {
            if (Validation.isEnteredPhoneNumberCorrect_CheckMandatory(seq.toString(), code)) {
                state = SettingsItemValidator.ValidationState.VALID;
            } else {
                state = SettingsItemValidator.ValidationState.INVALID;
            }
        }

        // Example: when the phone is optional, empty input gives true; any text that is entered
        // must still pass the check.
        mIsPhoneValid = (!mShouldCheckPhone && seq.length() == 0) || state.isValid();

        handler.onRegistrationInfoUpdate(isValid());

        return state;
    }

    public SettingsItemValidator.ValidationState checkPassword(CharSequence seq, LoginStateCheckable checkable, LoginActionsHandler handler) {
        SettingsItemValidator.ValidationState state;

        if (seq.length() == 0) {
            state = SettingsItemValidator.ValidationState.DEFAULT;
        } else {
            if (Validation.checkEnteredPassword(seq.toString())) {
                state = SettingsItemValidator.ValidationState.VALID;
            } else {
                state = SettingsItemValidator.ValidationState.INVALID;
            }
        }

        mIsPasswordValid = state.isValid();

        // Lets the given view run its own state check again once the password flag is updated,
        // before the handler is told.
        checkable.checkState();

        handler.onRegistrationInfoUpdate(isValid());

        return state;
    }

    public SettingsItemValidator.ValidationState checkConfirmPassword(CharSequence seq, String password, LoginActionsHandler handler) {
        SettingsItemValidator.ValidationState state;

        if (seq.length() == 0) {
            state = SettingsItemValidator.ValidationState.DEFAULT;
        } else {
            // Compares with the password passed in; this method does not run again when only the
            // password changes.
            if (seq.toString().equals(password)) {
                state = SettingsItemValidator.ValidationState.VALID;
            } else {
                state = SettingsItemValidator.ValidationState.INVALID;
            }
        }

        mIsConfirmPasswordValid = state.isValid();

        handler.onRegistrationInfoUpdate(isValid());

        return state;
    }

    public SettingsItemValidator.ValidationState checkName(@NonNull CharSequence seq, LoginActionsHandler handler) {
        // A null name returns DEFAULT without changing the flag or calling the handler.
        if (seq == null) {
            return SettingsItemValidator.ValidationState.DEFAULT;
        }
        SettingsItemValidator.ValidationState state;

        // An empty name counts as valid, so leaving the name blank does not block registration.
        if (seq.length() == 0 || Validation.isNameValid(seq.toString())) {
            state = SettingsItemValidator.ValidationState.VALID;
        } else {
            state = SettingsItemValidator.ValidationState.INVALID;
        }

        mIsNameValid = state.isValid();

        handler.onRegistrationInfoUpdate(isValid());

        return state;
    }

}
