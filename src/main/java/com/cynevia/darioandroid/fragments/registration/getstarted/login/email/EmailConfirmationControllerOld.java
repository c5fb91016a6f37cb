/*
 * Runs the email confirmation step of login and registration: a send-confirmation-code
 * notification supplies the login data, then a code saved for that email is reused or a new one is
 * requested in the background, and the popup is shown. The popup reports every edit, resend and
 * close through EventsHandler; typed text equal to the active code hides the popup and reports
 * success to the login handler. Codes are kept per email as a JSON map in preferences, so they
 * survive restarts. Hiding the popup wipes the login data and the interrupted session, and clear()
 * must be called to unregister the observer.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login.email;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.registration.RegistrationRestoreUtils;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.email.tool.IEmailConfirmationView;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.audit.DarioNotificationSendEmailConfirmationCode;
import com.cynevia.darioandroid.popups.InfoDarioPopup;
import com.cynevia.darioandroid.response.data.EmailConfirmationResponse;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Controller for managing email confirmation flow
 */
@Deprecated
public class EmailConfirmationControllerOld implements EventsHandler {

    /**
     * Each notification replaces the login data holder, which the other methods read, so nothing
     * works until one has arrived.
     */
    private DarioNotificationObserver<DarioNotificationSendEmailConfirmationCode> mEmailSendNotification = new DarioNotificationObserver<DarioNotificationSendEmailConfirmationCode>(this,
            DarioNotificationSendEmailConfirmationCode.class) {
        @Override
        public void onNotify(DarioNotificationSendEmailConfirmationCode data) {
            mLoginDataHolder = data;
            checkSendEmailConfirmationCodeShowConfirmPopup();
        }
    };

    /**
     * Set only by the notification and nulled by clearData.
     */
    private ILoginDataHolder mLoginDataHolder;
    /**
     * The code that typed text must equal; null after clearData.
     */
    private String mCode;

    private EmailConfirmationPopup mConfirmCodePopup;
    /**
     * Non-null while a request is pending; sendEmailConfirmationCode starts none while it is set.
     */
    private EmailConfirmationCodeAsyncTask mSendCodeTask;
    /**
     * Used only to decide when a wrong code is shown as invalid.
     */
    private final int codeLength;


    /**
     * Wires the popup to this handler, then loads saved codes before registering the observer, so
     * the first notification can already find a saved code.
     */
    public EmailConfirmationControllerOld(EmailConfirmationPopup popup) {
        mConfirmCodePopup = popup;
        mConfirmCodePopup.setEventsHandler(this);
        mConfirmCodePopup.setPopupHideListener(new InfoDarioPopup.IPopupHideListener() {
            @Override
            public void onHide() {
                clearData();
                RegistrationRestoreUtils.setInterruptedRegistrationSession(null);
            }
        });
        retrieveCodes();
        Dario.getNotificationManager().registerObserver(mEmailSendNotification);
        codeLength = Dario.getInstance().getResources().getInteger(R.integer.email_confirmation_code_length);
    }

    /**
     * Stores the registration info as the interrupted session while the popup is up; the hide
     * listener resets it to null.
     */
    private void showConfirmationPopup() {
        RegistrationRestoreUtils.setInterruptedRegistrationSession(mLoginDataHolder.getRegistrationInfo());
        mConfirmCodePopup.show(Dario.getInstance().getDarioResources(), mLoginDataHolder.getEmail());
    }

    /**
     * The hint shows only when the environment enables hints; passing null clears and hides it.
     */
    private void setActiveCode(String confirmationCode) {
        mCode = confirmationCode;
        if (Dario.ENVIRONMENT.isShowHints()) {
            DarioUtils.log("Email confirmation code: " + mCode);
            mConfirmCodePopup.showCodeHint(mCode);
        }
    }

    /**
     * Keyed by the current email: an empty or null code removes the entry, so resendCode drops the
     * stale code before requesting a new one; the map is then persisted.
     */
    private void updateCode(String confirmationCode) {
        setActiveCode(confirmationCode);
        if (mCodes == null) {
            mCodes = new HashMap<>();
        }
        if (TextUtils.isEmpty(confirmationCode)) {
            mCodes.remove(mLoginDataHolder.getEmail());
        } else {
            mCodes.put(mLoginDataHolder.getEmail(), confirmationCode);
        }
        saveCodes();
    }

    /**
     * A code saved for this email skips the network: the progress dialog is hidden and the popup
     * opens with it. For example, a user who closed the popup and logs in again with the same
     * email gets the same code back.
     */
    private void checkSendEmailConfirmationCodeShowConfirmPopup() {
        boolean reload = true;
        if (mCodes != null) {
            String code = mCodes.get(mLoginDataHolder.getEmail());
            if (code != null) {
                if (mLoginDataHolder.getProgressDialog() != null) {
                    mLoginDataHolder.getProgressDialog().hide();
                }
                setActiveCode(code);
                showConfirmationPopup();
                reload = false;
            }
        }
        if (reload) {
            sendEmailConfirmationCode();
        }
    }

    /**
     * A call while a task is pending is ignored, so rapid resends make one request.
     */
    @SuppressLint("StaticFieldLeak")
    private void sendEmailConfirmationCode() {
        if (mSendCodeTask == null) {
            mSendCodeTask = new EmailConfirmationCodeAsyncTask() {
                @Override
                protected void onPreExecute() {
                    ProgressDialog progressDialog = mLoginDataHolder.getProgressDialog();
                    if (progressDialog != null) {
                        progressDialog.setMessage(Dario.getInstance().getDarioResources().getString("EmailConfirmationSendingCodeProgressMessage"));
                        progressDialog.show();
                    }
                    mConfirmCodePopup.setResendButtonEnabled(false);
                }

                @Override
                protected void onPostExecute(EmailConfirmationResponse response) {
                    super.onPostExecute(response);
                    // Clearing the field lets the next resend start a new task.
                    mSendCodeTask = null;
                    mConfirmCodePopup.setResendButtonEnabled(true);
                }

                @Override
                public void onSuccess(String confirmationCode) {
                    if (mLoginDataHolder.getProgressDialog() != null) {
                        mLoginDataHolder.getProgressDialog().hide();
                    }
                    updateCode(confirmationCode);
                    showConfirmationPopup();
                }

                @Override
                public void onError(EmailConfirmationResponse response) {
                    if (mConfirmCodePopup.isVisible()) {
                        hidePopup();
                    }
                    // Uses the server's error description when present, otherwise a fixed message.
                    String errorMessage = response != null && response.getError() != null ? response.getError().description : "reponse of EmailConfirmationCode was null";
                    mLoginDataHolder.getHandler().handleError(new Exception(errorMessage));
                }
            }.start(mLoginDataHolder.getEmail(), mLoginDataHolder.getPhone());
        }
    }


    public boolean isPopupShown() {
        return mConfirmCodePopup != null && mConfirmCodePopup.isVisible();
    }

    public void hidePopup() {
        mConfirmCodePopup.hide();

    }

    /**
     * Cancels a pending request but leaves saved codes in place for reuse.
     */
    private void clearData() {
        mLoginDataHolder = null;
        setActiveCode(null);
        if (mSendCodeTask != null) {
            mSendCodeTask.cancel(true);
            mSendCodeTask = null;
        }
    }

    /**
     * Unregisters every observer owned by this controller before dropping state.
     */
    public void clear() {
        Dario.getNotificationManager().removeAllObserversForOwner(this);
        clearData();
    }

    /**
     * Email to code; null when nothing is stored or the stored JSON could not be parsed.
     */
    private Map<String, String> mCodes;

    private void retrieveCodes() {
        String raw = Dario.getInstance().getPreferences().getEmailConfirmationCodes();
        try {
            // A null or empty stored string makes Gson return null, which the other methods treat
            // as no saved codes.
            mCodes = new GsonBuilder().create().fromJson(raw, Map.class);
        } catch (JsonSyntaxException e) {
            mCodes = null;
        }
    }

    private void saveCodes() {
        String raw = null;
        // An empty map is stored as null rather than an empty JSON object.
        if (mCodes != null && !mCodes.isEmpty()) {
            Gson gson = new GsonBuilder().create();
            raw = gson.toJson(mCodes);
        }
        Dario.getInstance().getPreferences().setEmailConfirmationCodes(raw);
    }

    @Override
    public void checkCode(CharSequence code) {
        // Runs on every edit, so success fires the moment the full code is typed.
        if (TextUtils.equals(mCode, code)) {
            mConfirmCodePopup.setCodeInvalidMessageShown(false);
            hidePopup();
            mLoginDataHolder.getHandler().handleSuccess();
        } else {
            // The invalid message appears only once input reaches full length: if the length were
            // 4, three typed digits keep it hidden and four wrong digits show it.
            mConfirmCodePopup.setCodeInvalidMessageShown(code != null && code.length() == codeLength);
        }
    }

    @Override
    public void resendCode() {
        // Removes the saved code and clears the hint before asking for a new code.
        updateCode(null);
        sendEmailConfirmationCode();
    }

    @Override
    public void close() {
        hidePopup();
    }

    /**
     * Phone and confirmation view are not used by this controller.
     */
    @Override
    public void setPhone(String phone) {

    }

    @Override
    public void setConfirmationView(IEmailConfirmationView confirmationView) {

    }

}
