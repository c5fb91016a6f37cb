/*
 * Callbacks the confirmation popup sends on each code edit, resend tap and close tap, plus phone
 * and view setters.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login.email;

import com.cynevia.darioandroid.fragments.registration.getstarted.login.email.tool.IEmailConfirmationView;

public interface EventsHandler {
    void checkCode(CharSequence code);

    void resendCode();

    void close();

    void setPhone(String phone);

    void setConfirmationView(IEmailConfirmationView confirmationView);
}
