/*
 * Drives the email confirmation step. A send-code notification supplies the login holder; a code
 * already remembered for that email is then reused, or a new one is fetched in the background. The
 * confirmation view is shown, and typed input is compared with the active code. Codes are kept per
 * email in a map loaded from preferences as JSON at construction and saved after each change.
 * Later steps read the holder set by the notification, so they need it to have arrived first.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login.email;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.registration.RegistrationRestoreUtils;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.email.tool.EmailConfirmationViewInitializer;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.email.tool.IEmailConfirmationView;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.audit.DarioNotificationSendEmailConfirmationCode;
import com.cynevia.darioandroid.response.data.EmailConfirmationResponse;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.util.HashMap;
import java.util.Map;

public class EmailConfirmationController implements EventsHandler {

    @NonNull
    private EmailConfirmationViewInitializer confirmationViewInitializer;

    private IEmailConfirmationView confirmationViewPresenter;

    private ILoginDataHolder mLoginDataHolder;

    /**
     * Code the user must enter now; null or empty when none is active.
     */
    private String mCode;

    /**
     * Codes keyed by email. This stays null when nothing was saved or the saved text failed to
     * parse, until updateCode creates the map.
     */
    @Nullable
    private Map<String, String> mCodes;

    /**
     * The send request in flight. While it is non-null a second send is skipped; it is reset when
     * the request finishes or is cancelled.
     */
    @Nullable
    private EmailConfirmationCodeAsyncTask mSendCodeTask;

    private final int codeLength;

    /**
     * Registered in the constructor with this as owner, so clear() removes it through
     * removeAllObserversForOwner.
     */
    private DarioNotificationObserver<DarioNotificationSendEmailConfirmationCode> mEmailSendNotification = new DarioNotificationObserver<DarioNotificationSendEmailConfirmationCode>(this,
            DarioNotificationSendEmailConfirmationCode.class) {
        @Override
        public void onNotify(DarioNotificationSendEmailConfirmationCode type) {
            mLoginDataHolder = type;
            checkSendEmailConfirmationCodeShowConfirmPopup();
        }
    };

    public EmailConfirmationController(EmailConfirmationViewInitializer confirmationViewInitializer) {
        this.confirmationViewInitializer = confirmationViewInitializer;
        retrieveCodes();
        Dario.getNotificationManager().registerObserver(mEmailSendNotification);
        codeLength = Dario.getInstance().getResources().getInteger(R.integer.email_confirmation_code_length);
    }

    @Override
    public void setConfirmationView(IEmailConfirmationView view) {
        confirmationViewPresenter = view;
        confirmationViewPresenter.setEventsHandler(this);
        // Hiding the view drops the holder and active code, cancels any pending request and clears
        // the interrupted registration session.
        confirmationViewPresenter.setOnHideListener(new Runnable() {
            @Override
            public void run() {
                clearData();
                RegistrationRestoreUtils.setInterruptedRegistrationSession(null);
            }
        });
        if (!TextUtils.isEmpty(mCode)) {
            showCodeHint(mCode);
        }
    }

    private void showConfirmationView() {
        // Records the registration info before showing the view; the hide listener set in
        // setConfirmationView clears it again.
        RegistrationRestoreUtils.setInterruptedRegistrationSession(mLoginDataHolder.getRegistrationInfo());
        confirmationViewInitializer.show(mLoginDataHolder);
    }

    private void setActiveCode(@Nullable String code) {
        mCode = code;
        showCodeHint(code);
    }

    private void showCodeHint(String code) {
        if (Dario.ENVIRONMENT.isShowHints()) {
            DarioUtils.log("Email confirmation code: " + code);
            if (confirmationViewPresenter != null) {
                confirmationViewPresenter.showCodeHint(code);
            }
        }
    }

    /**
     * Keeps the map in step with the active code and persists it each time. A null or empty code
     * removes the current email's entry; any other code replaces it. Example: resendCode calls
     * updateCode(null), so the old code is forgotten before a new one is requested.
     */
    private void updateCode(@Nullable String code) {
        setActiveCode(code);
        if (mCodes == null) {
            mCodes = new HashMap<>();
        }
        if (TextUtils.isEmpty(code)) {
            mCodes.remove(mLoginDataHolder.getEmail());
        } else {
            mCodes.put(mLoginDataHolder.getEmail(), code);
        }
        saveCodes();
    }

    /**
     * A code already stored for this email is reused without a network call; a new one is
     * requested only when none exists.
     */
    private void checkSendEmailConfirmationCodeShowConfirmPopup() {
        if (mCodes != null) {
            String code = mCodes.get(mLoginDataHolder.getEmail());
            if (code != null) {
                if (mLoginDataHolder.getProgressDialog() != null) {
                    mLoginDataHolder.getProgressDialog().hide();
                }
                setActiveCode(code);
                showConfirmationView();
                return;
            }
        }
        sendEmailConfirmationCode();
    }

    @SuppressLint("StaticFieldLeak")
    private void sendEmailConfirmationCode() {
        if(mSendCodeTask == null) {
            mSendCodeTask = new EmailConfirmationCodeAsyncTask() {
                @Override
                protected void onPreExecute() {
                    ProgressDialog progressDialog = mLoginDataHolder.getProgressDialog();
                    if (progressDialog != null) {
                        progressDialog.setMessage(Dario.getInstance().getDarioResources().getString("EmailConfirmationSendingCodeProgressMessage"));
                        progressDialog.show();
                    }
                    if (confirmationViewPresenter != null) {
                        confirmationViewPresenter.setResendButtonEnabled(false);
                    }
                }

                @Override
                protected void onPostExecute(EmailConfirmationResponse response) {
                    super.onPostExecute(response);
                    // This runs after super has dispatched onSuccess or onError, so the slot frees
                    // only once those callbacks return. The resend button is re-enabled either
                    // way.
                    mSendCodeTask = null;
                    if (confirmationViewPresenter != null) {
                        confirmationViewPresenter.setResendButtonEnabled(true);
                    }
                }

                @Override
                public void onSuccess(String code) {
                    if (mLoginDataHolder.getProgressDialog() != null) {
                        mLoginDataHolder.getProgressDialog().hide();
                    }
                    // Stores the new code for this email before showing the view, so a later
                    // notification for the same email reuses it.
                    updateCode(code);
                    showConfirmationView();
                }

                @Override
                public void onError(EmailConfirmationResponse response) {
                    if (confirmationViewPresenter != null) {
                        hidePopup();
                    }
                    // Falls back to a fixed message when there is no response or no error body, so
                    // handleError always receives an Exception with text.
                    String message = response != null && response.getError() != null ? response.getError().description : "reponse of EmailConfirmationCode was null";
                    mLoginDataHolder.getHandler().handleError(new Exception(message));
                }
            }.start(mLoginDataHolder.getEmail(), mLoginDataHolder.getPhone());
        }
    }

    public void hidePopup() {
        confirmationViewInitializer.hide();
    }

    private void clearData() {
        mLoginDataHolder = null;
        setActiveCode(null);
        // A cancelled AsyncTask does not run onPostExecute, so the slot is reset here rather than
        // in that callback.
        if (mSendCodeTask != null) {
            mSendCodeTask.cancel(true);
            mSendCodeTask = null;
        }
    }

    public void clear() {
        Dario.getNotificationManager().removeAllObserversForOwner(this);
        clearData();
    }

    private void retrieveCodes() {
        String savedCodes = Dario.getInstance().getPreferences().getEmailConfirmationCodes();
        try {
            // A null preference makes Gson return null, and malformed JSON is caught; either way
            // no codes are loaded.
            mCodes = new GsonBuilder().create().fromJson(savedCodes, Map.class); 
        } catch (JsonSyntaxException e) {
            mCodes = null;
        }
    }

    private void saveCodes() {
        String codes = null;
        // An empty map is stored as null rather than "{}", so the preference is cleared once the
        // last code is removed.
        if(mCodes != null && !mCodes.isEmpty()) {
            codes = new GsonBuilder().create().toJson(mCodes);
        }
        Dario.getInstance().getPreferences().setEmailConfirmationCodes(codes);
    }

    @Override
    public void setPhone(String phone) {
        if (mLoginDataHolder != null) {
            mLoginDataHolder.setPhone(phone);
        }
    }

    @Override
    public void checkCode(CharSequence code) {
        if (TextUtils.equals(mCode, code)) {
            confirmationViewPresenter.setCodeInvalidMessageShown(false);
            hidePopup();
            mLoginDataHolder.getHandler().handleSuccess();
        } else {
            // A wrong entry shows the invalid message only once it reaches the full code length.
            // Example: with a length of 4, "12" keeps it hidden, while a mismatched "1234" shows
            // it.
            confirmationViewPresenter.setCodeInvalidMessageShown(
                    code != null && code.length() == codeLength);
        }
    }

    @Override
    public void resendCode() {
        updateCode(null);
        sendEmailConfirmationCode();
    }

    @Override
    public void close() {
        // Only forgets the view; the holder, the code and any pending request remain, so a view
        // set later resumes the same confirmation.
        confirmationViewPresenter = null;
    }
}
