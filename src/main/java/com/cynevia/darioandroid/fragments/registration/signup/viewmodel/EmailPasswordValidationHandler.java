package com.cynevia.darioandroid.fragments.registration.signup.viewmodel;

import com.cynevia.darioandroid.utils.Validation;

/**
 * Holds email and password with a validity flag each. Both start as "" and flagged valid, so an
 * untouched form counts as valid.
 */
public class EmailPasswordValidationHandler
{
    private ValidatedMutableLiveData<String> email = new ValidatedMutableLiveData<>();
    private ValidatedMutableLiveData<String> password = new ValidatedMutableLiveData<>();

    public EmailPasswordValidationHandler()
    {
        email.setValue("");
        password.setValue("");
    }

    /**
     * Validates the user email and sets the result accordingly while setting the actual value.
     *
     * @param value user's email address
     * @return true if the email is valid and false otherwise
     */
    public boolean setEmail(String value)
    {
        boolean result = true;
        // The flag is set before the value so observers woken by the value change read the new
        // flag. An invalid value is still stored. LiveData.setValue must run on the main thread.
        if (!isEmailValid(value))
        {
            email.setValid(false);
            result = false;
        }
        else
        {
            email.setValid(true);
        }
        email.setValue(value);
        return result;
    }

    /**
     * Validates the user password and sets the result accordingly while setting the actual value.
     *
     * @param value user's password value
     * @return true if the password is valid and false otherwise
     */
    public boolean setPassword(String value)
    {
        boolean result = true;
        // Same order as setEmail: flag first, then value.
        if (!isPasswordValid(value))
        {
            password.setValid(false);
            result = false;
        }
        else
        {
            password.setValid(true);
        }
        password.setValue(value);
        return result;
    }

    /**
     * This object contains the actual value and the flag that indicates whether the email is valid
     *
     * @return email and flag
     */
    public ValidatedMutableLiveData<String> getEmail()
    {
        return email;
    }

    /**
     * This object contains the actual value and the flag that indicates whether the password is valid
     *
     * @return password and flag
     */
    public ValidatedMutableLiveData<String> getPassword()
    {
        return password;
    }

    private boolean isEmailValid(String email)
    {
        return Validation.isEnteredEmailCorrect(email);
    }

    private boolean isPasswordValid(String password)
    {
        return Validation.checkEnteredPassword(password);
    }
}
