/*
 * Supplies the email, phone, registration info, progress dialog and result handler the
 * confirmation controller reads during login.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login.email;

import android.app.ProgressDialog;

import com.cynevia.darioandroid.communication.DarioHandler;

public interface ILoginDataHolder {
    String getEmail();

    String getPhone();

    DarioHandler getHandler();

    RegisterInfo getRegistrationInfo();

    ProgressDialog getProgressDialog();

    void setPhone(String phone);
}
