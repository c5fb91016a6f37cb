/*
 * Interface for showing a confirmation view filled from a login data holder, and for hiding it
 * again.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login.email.tool;

import com.cynevia.darioandroid.fragments.registration.getstarted.login.email.ILoginDataHolder;

public interface EmailConfirmationViewInitializer {
    void show(ILoginDataHolder model);

    void hide();
}
