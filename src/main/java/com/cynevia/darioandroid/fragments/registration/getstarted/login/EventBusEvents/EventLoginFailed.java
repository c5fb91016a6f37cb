/*
 * Immutable message describing a failed login. It pairs the LoginData that was attempted with a
 * LOGIN_ERROR_TYPE category. Both are set once in the constructor and read through public final
 * fields, and the non-null annotations are not checked at runtime.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login.EventBusEvents;

import android.support.annotation.NonNull;

import com.cynevia.darioandroid.fragments.registration.getstarted.login.data.LoginData;

public class EventLoginFailed {
    public final LOGIN_ERROR_TYPE failureError;
    public final LoginData          loginData;

    public enum LOGIN_ERROR_TYPE {
        NO_INTERNET_CONNECTION,
        SERVER_INITIAL_PULL,
        UNKNOWN,
        LOCAL_CREDENTIALS_VALIDATION,
        SERVER_TOKEN_FOR_FACEBOOK,
        TIMEOUT,
        SERVER_TOKEN,
        SERVER_USER_SECRET,
        PERSONAL_DATA,
        CANCELED
    }

    public EventLoginFailed(@NonNull LoginData loginData, @NonNull LOGIN_ERROR_TYPE loginType) {
        this.failureError   = loginType;
        this.loginData     = loginData;
    }
}
