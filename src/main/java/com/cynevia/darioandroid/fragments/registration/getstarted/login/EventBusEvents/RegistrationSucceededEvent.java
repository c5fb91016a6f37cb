/*
 * Immutable message for a completed registration. It pairs the LoginMethods value that was used
 * with the resulting RegistrationData, both set once by the constructor.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login.EventBusEvents;

import com.cynevia.darioandroid.fragments.registration.data.RegistrationData;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.data.LoginMethods;

public final class RegistrationSucceededEvent {
    public final LoginMethods type;
    public final RegistrationData registrationData;

    public RegistrationSucceededEvent(LoginMethods type, RegistrationData registrationData) {
        this.type = type;
        this.registrationData = registrationData;
    }
}
