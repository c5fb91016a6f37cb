package com.cynevia.darioandroid.fragments.registration.signup.viewmodel;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.annotation.Nullable;

/**
 * First sign-up page model: email, password and confirmation, each with a validity flag, feed a
 * MediatorLiveData that recomputes one all-valid flag whenever any of the three values changes.
 * The setters update validity before the value, because only value changes trigger the recompute.
 */
public class SingInEmailPasswordViewModel extends AbstractSignInViewModel
{
    private ValidatedMutableLiveData<String> passwordConfirmation = new ValidatedMutableLiveData<>();
    /**
     * Starts true; the sources update it only while it has an active observer.
     */
    private MediatorLiveData<Boolean> areAllFieldsValid = new MediatorLiveData<>();

    private final EmailPasswordValidationHandler emailPasswordHandler = new EmailPasswordValidationHandler();

    public SingInEmailPasswordViewModel()
    {
        areAllFieldsValid.setValue(true);
        areAllFieldsValid.addSource(getEmail(), new Observer<String>()
        {
            @Override
            public void onChanged(@Nullable String data)
            {
                areAllFieldsValid.setValue(validateAll());
            }
        });
        areAllFieldsValid.addSource(getPassword(), new Observer<String>()
        {
            @Override
            public void onChanged(@Nullable String data)
            {
                areAllFieldsValid.setValue(validateAll());
            }
        });
        areAllFieldsValid.addSource(getPasswordConfirmation(), new Observer<String>()
        {
            @Override
            public void onChanged(@Nullable String data)
            {
                areAllFieldsValid.setValue(validateAll());
            }
        });
    }

    public boolean setEmail(String value)
    {
        return emailPasswordHandler.setEmail(value);
    }

    public boolean setPassword(String password)
    {
        // Confirmation validity is set before the password's value, because setting that value
        // triggers validateAll, which must already see the new match result. Example: password
        // "Secret1" while the confirmation is still null gives a mismatch, so the page turns
        // invalid.
        validatePasswordConfirmation(isPasswordConfirmationMatchesPassword(password, passwordConfirmation.getValue()));
        return emailPasswordHandler.setPassword(password);
    }

    private void validatePasswordConfirmation(boolean passwordsMatch)
    {
        passwordConfirmation.setValid(passwordsMatch);
    }

    public ValidatedMutableLiveData<String> getEmail()
    {
        return emailPasswordHandler.getEmail();
    }

    public ValidatedMutableLiveData<String> getPassword()
    {
        return emailPasswordHandler.getPassword();
    }

    public boolean setPasswordConfirmation(String value)
    {
        // Compared against the stored password; setValue then triggers the mediator, and the
        // returned flag is the match result just set.
        validatePasswordConfirmation(isPasswordConfirmationMatchesPassword(getPassword().getValue(), value));
        passwordConfirmation.setValue(value);
        return passwordConfirmation.isValid().getValue();
    }

    public ValidatedMutableLiveData<String> getPasswordConfirmation()
    {
        return passwordConfirmation;
    }

    /**
     * Comparison is case-sensitive, so "Secret" does not match "secret". Two nulls match. A null confirmation
     * fails against any non-null password, including the initial "".
     */
    private boolean isPasswordConfirmationMatchesPassword(String password, String passwordConfirmation)
    {
        if (password == null && passwordConfirmation == null)
        {
            return true;
        }
        if (passwordConfirmation == null)
        {
            return false;
        }
        return passwordConfirmation.equals(password);
    }

    public MutableLiveData<Boolean> getIsValid()
    {
        return areAllFieldsValid;
    }

    /**
     * Assumes the paging listener was attached, as the factory does; there is no null check here.
     */
    public void nextButtonClicked()
    {
        mSignUpPagingHandler.goToSignUpDetailsPage(getEmail().getValue(), getPassword().getValue());
    }

    /**
     * Unboxing is safe because every validity flag starts true and is only ever set to a boolean.
     */
    private boolean validateAll()
    {
        return emailPasswordHandler.getEmail().isValid().getValue() &&
                emailPasswordHandler.getPassword().isValid().getValue() &&
                passwordConfirmation.isValid().getValue();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart()
    {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop()
    {

    }

}
