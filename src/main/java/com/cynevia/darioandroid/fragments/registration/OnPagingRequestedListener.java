/*
 * Callbacks through which registration pages ask their host activity to change pages, start an
 * account, leave the flow, or reach the shared header and login controller.
 */
package com.cynevia.darioandroid.fragments.registration;

import android.support.v4.app.Fragment;

import com.cynevia.darioandroid.fragments.registration.getstarted.login.LoginController;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.data.LoginData;
import com.cynevia.darioandroid.slidingpane.notifications.BackHeaderView;

public interface OnPagingRequestedListener {
    void goToSignUpDetailsPage(String email, String password);

    /**
     * The given page is the one to hide under the terms page and to show again when going back.
     */
    void goToTermsAndConditionsFragment(Fragment hiddenFragment);

    BackHeaderView getHeaderView();

    void swapToWelcomeActivity();

    LoginController getLoginController();

    void goToCreateAccount(LoginData loginData);
}
