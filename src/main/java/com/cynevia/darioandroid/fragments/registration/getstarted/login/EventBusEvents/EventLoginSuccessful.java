/*
 * Immutable message that carries the LoginData of a successful login in a single public final
 * field.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login.EventBusEvents;

import com.cynevia.darioandroid.fragments.registration.getstarted.login.data.LoginData;

public class EventLoginSuccessful {
    public final LoginData loginData;
    public EventLoginSuccessful(LoginData loginData) {
        this.loginData = loginData;
    }
}
