/*
 * Setters for a confirmation view: the code hint, whether the invalid-code message shows, whether
 * resend is enabled, a callback run on hide, and the handler for its events.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login.email.tool;

import com.cynevia.darioandroid.fragments.registration.getstarted.login.email.EventsHandler;

public interface IEmailConfirmationView {
    void showCodeHint(String codeHint);

    void setCodeInvalidMessageShown(boolean codeInvalidMessageShown);

    void setResendButtonEnabled(boolean enabled);

    void setOnHideListener(Runnable onHideListener);

    void setEventsHandler(EventsHandler eventsHandler);
}
