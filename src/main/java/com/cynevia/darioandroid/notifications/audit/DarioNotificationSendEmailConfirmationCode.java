/*
 * Notification that carries a registration request (a handler, a progress dialog, and a
 * RegisterInfo built from name, email and phone) and exposes them through the ILoginDataHolder
 * getters for observers to read. It does not override getMode, so it is asynchronous: broadcast
 * always posts it to the Handler, and cancel has no effect on it.
 */
package com.cynevia.darioandroid.notifications.audit;

import android.app.ProgressDialog;

import com.cynevia.darioandroid.communication.DarioHandler;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.email.ILoginDataHolder;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.email.RegisterInfo;
import com.cynevia.darioandroid.notifications.DarioNotification;
import com.cynevia.darioandroid.notifications.DarioNotificationType;

public class DarioNotificationSendEmailConfirmationCode extends DarioNotification implements ILoginDataHolder {

    private DarioHandler mHandler;
    private RegisterInfo mInfo;
    private ProgressDialog mProgressDialog;

    public DarioNotificationSendEmailConfirmationCode(final DarioHandler handler, final String firstName, final String middleName, final String lastName, final String email, final String phone,
                                              final ProgressDialog progressDialog) {
        mHandler = handler;
        mProgressDialog = progressDialog;
        // Arguments go to RegisterInfo in the order first, middle and last name, then email, then
        // phone.
        mInfo = new RegisterInfo(firstName, middleName, lastName, email, phone);
    }

    @Override
    public String getEmail() {
        // Email and phone are read from the RegisterInfo, not stored separately, so setPhone
        // changes what getPhone and getRegistrationInfo return.
        return mInfo.getEmail();
    }

    @Override
    public String getPhone() {
        return mInfo.getPhone();
    }

    @Override
    public void setPhone(final String phone) {
        if (mInfo != null) {
            mInfo.setPhone(phone);
        }
    }

    @Override
    public DarioHandler getHandler() {
        return mHandler;
    }

    @Override
    public ProgressDialog getProgressDialog() {
        return mProgressDialog;
    }

    @Override
    public RegisterInfo getRegistrationInfo() {
        return mInfo;
    }

    @Override
    public long getMask() {
        // Zero equals DN_NONE, so this notification sets no mask bit.
        return 0;
    }

  @Override
  public DarioNotificationType getNotificationType() {
      // No notification type; only the title identifies this notification.
      return null;
  }

    @Override
    public String getNotificationTitle() {
        return "SendConfirmEmailCode";
    }
}
