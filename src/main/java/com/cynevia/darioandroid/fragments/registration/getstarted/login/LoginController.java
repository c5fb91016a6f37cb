/*
 * Drives the login screen's email and Facebook sign-in, new-account registration and password
 * reset for a LoginActivity, which it also uses for localized strings, alerts and starting the
 * main activity. Input is first checked locally. Network work then runs as chains of DarioHttpApi
 * requests whose nested DarioHandler callbacks start the next request: typically access token,
 * then user secret, then an initial event-log pull, and finally startMainActivity. Most outcomes
 * are posted to DarioEventBus as login or registration success or failure events, and one
 * ProgressDialog per attempt is shown and cancelled along the chain. Failed logins are reported to
 * a LoginMonitor, whose emergency-mode invitation, when showing, suppresses some alerts. The mApi
 * field is shared state: a NewEndPointException during registration replaces it, so every later
 * call uses the new instance.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.communication.DarioHandler;
import com.cynevia.darioandroid.communication.DarioHttpApi;
import com.cynevia.darioandroid.communication.exception.LoginFailedException;
import com.cynevia.darioandroid.communication.exception.NewEndPointException;
import com.cynevia.darioandroid.communication.exception.RegistratioFailedException;
import com.cynevia.darioandroid.communication.exception.UserNotFoundException;
import com.cynevia.darioandroid.community.facebook.DarioFacebookUser;
import com.cynevia.darioandroid.community.facebook.FacebookController;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.crypto.Crypto;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventFactory;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.dialogs.AlertDialogFragment;
import com.cynevia.darioandroid.dialogs.IAlertDialogResultListener;
import com.cynevia.darioandroid.emergencymode.LoginMonitor;
import com.cynevia.darioandroid.fragments.inbox.utils.InboxUtils;
import com.cynevia.darioandroid.fragments.registration.LoginActivity;
import com.cynevia.darioandroid.fragments.registration.data.RegistrationData;
import com.cynevia.darioandroid.fragments.registration.getstarted.forgot.ForgotPasswordPopup;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.EventBusEvents.EventLoginFailed;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.EventBusEvents.EventLoginSuccessful;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.EventBusEvents.RegistrationFailedEvent;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.EventBusEvents.RegistrationSucceededEvent;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.data.LoginData;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.data.LoginMethods;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.views.EmergencyMode;
import com.cynevia.darioandroid.fragments.settings.fitness.sync.FitnessAppSyncHelper;
import com.cynevia.darioandroid.notifications.DarioNotification;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.audit.DarioNotificationSendEmailConfirmationCode;
import com.cynevia.darioandroid.notifications.gui.DarioNotificationGuiInitComplete;
import com.cynevia.darioandroid.popups.InfoDarioPopup;
import com.cynevia.darioandroid.response.data.RegistrationResponse;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.NameInfo;
import com.cynevia.darioandroid.utils.NetworkUtils;
import com.cynevia.darioandroid.utils.PreferencesUtils;
import com.cynevia.darioandroid.utils.Validation;
import com.cynevia.darioandroid.utils.locale.LocaleChangeUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * Also serves as the forgot-password popup's events handler for reset-button clicks and as its
 * hide listener. The constructor registers it on the popup when one is supplied.
 */
public class LoginController implements ForgotPasswordPopup.ForgotPasswordEventsHandler, InfoDarioPopup.IPopupHideListener{
    /**
     * Built in the constructor from the activity and the emergency-mode view. loginFailed() is
     * called on the failed-login paths, and isEmergencyModeInvitationShowing() decides whether a
     * failure alert is shown or an earlier no-network alert is dismissed.
     */
    private LoginMonitor mLoginMonitor;
    /**
     * Holds the most recent offline "no internet" alert from login(). It is kept in a field so
     * that a later failure with the emergency invitation showing can dismiss it, even when that
     * alert came from an earlier call.
     */
    private AlertDialogFragment mNoNetworkAlert;
    /**
     * Not final: the NewEndPointException retry in signUpInternal assigns a fresh DarioHttpApi
     * here from a background thread, and every later request from this controller goes through
     * that new instance.
     */
    private DarioHttpApi mApi;
    private LoginActivity mLoginActivity;
    private ForgotPasswordPopup mForgotPasswordPopup;
    private DarioPreferences mPrefs;
    private EmergencyMode mEmergencyMode;
    /**
     * A value of -1 means no registration request has been sent yet. Each registration call stores
     * System.nanoTime() here just before the request so the success handler can measure the
     * elapsed time.
     */
    private long mStartRegistrationTime = -1;

    /**
     * Stores the collaborators and creates the LoginMonitor. The forgot-password popup may be
     * null; every method that uses it checks for null first. The Facebook controller is taken from
     * its singleton here, although its field is declared further down.
     */
    public LoginController(DarioHttpApi api, DarioPreferences prefs, LoginActivity activity, ForgotPasswordPopup forgotPasswordPopup, EmergencyMode emergencyMode){
        mPrefs = prefs;
        mLoginActivity = activity;
        mApi = api;
        mEmergencyMode = emergencyMode;
        mLoginMonitor = new LoginMonitor(mLoginActivity, mEmergencyMode);
        mForgotPasswordPopup = forgotPasswordPopup;
        if(mForgotPasswordPopup != null) {
            mForgotPasswordPopup.setEventsHandler(this);
            mForgotPasswordPopup.setPopupHideListener(this);
        }
        facebookController = FacebookController.getInstance();
    }

    /**
     * These small getters each resolve a resource key through getStringByKey, which means the text
     * comes from the activity's string source rather than Android R resources.
     */
    private String getErrorTitle(){
        return getStringByKey("CEVErrorMessageTitle");
    }

    private String getNoInternetConnectionMessage(){
        return getStringByKey("ASNoInternetConnectionError");
    }

    private String getUserExistsMessage() {
        return getStringByKey("NUWStep1CanNotCreateNewUserError");
    }

    private String getInitializingUserProgressTitle(){
        return getStringByKey("NUWStep1InitializingUserProgressTitle");
    }
    private String getCreatingUserProgressTitle(){
        return getStringByKey("NUWStep1CreatingUserProgressTitle");
    }
    private String getUnknownErrorTitle() {
        return getStringByKey("ASUnknownError");
    }

    /**
     * Goes straight to signUpInternal with the first and last names taken from nameInfo, which
     * therefore must not be null. It does no validation of its own; areRegistrationDetailsValid is
     * the separate check.
     */
    public void registerNewUser(String email, String enteredPassword, String confirmPassword, NameInfo nameInfo, String phone, String diabetesType) {
        signUpInternal(email, enteredPassword, nameInfo.getFirstName(), nameInfo.getLastName(), phone, diabetesType);
    }

    /**
     * Runs the checks in a fixed order (email format, password match, password rules, phone
     * against diabetes type) and shows an alert only for the first one that fails. For example, a
     * malformed email together with mismatched passwords shows only the email alert. Any failure
     * also posts a RegistrationFailedEvent. A null confirmPassword throws, because equals is
     * called on it.
     */
    public boolean areRegistrationDetailsValid(String email, String enteredPassword, String confirmPassword, NameInfo nameInfo, String phone, String diabetesType, String illnessType) {
        // Starts as UNKNOWN; only the email-format branch assigns a different type.
        RegistrationFailedEvent.ERROR_TYPE errorType = RegistrationFailedEvent.ERROR_TYPE.UNKNOWN;
        boolean userDetailsValid = false;
        if (!Validation.isEnteredEmailCorrect(email)) {
            mLoginActivity.showAlert(1, getErrorTitle(), getStringByKey("AlertMessageInvalidEmailAddress"));
            errorType = RegistrationFailedEvent.ERROR_TYPE.NO_INTERNET_CONNECTION;
        } else if (!confirmPassword.equals(enteredPassword)) {
            mLoginActivity.showAlert(1, getErrorTitle(), getStringByKey("NUWStep1ErrorMessagePasswordDontMatch"));
        } else if (!Validation.checkEnteredPassword(enteredPassword)) {
            mLoginActivity.showAlert(1, getErrorTitle(), getStringByKey("CPVErrorMessagePasswordNotValid"));
        } else if (!Validation.isEnteredPhoneNumberCorrect_CheckMandatory(phone, diabetesType)) {
            mLoginActivity.showAlert(1, getErrorTitle(), getStringByKey("PNInvalidPhoneDetailsMessage"));
        } else {
            userDetailsValid = true;
        }
        if (!userDetailsValid) {
            DarioEventBus.getInstance().post(new RegistrationFailedEvent(errorType));
        }
        return userDetailsValid;
    }
    /**
     * Registration is gated on an email-availability probe. An access-token request is made with
     * the new email and password hash. If it succeeds, the account exists and the user-exists
     * error is shown. If it fails with LoginFailedException, a confirmation-code notification is
     * broadcast, and its success sends the actual registration request. A successful registration
     * then logs in, runs the initial pull, saves the profile fields and opens the main activity
     * with the tutorial flag.
     */
    private void signUpInternal(final String email, final String enteredPassword, final String name, final String lastName, final String phone, final String diabetesType) {
        // Only this lowercased copy is used for the hash, the API calls and the stored email. The
        // email as typed still goes into RegistrationData and into the confirmation-code
        // notification.
        final String enteredEmail = email.toLowerCase();
        // A single non-cancelable dialog serves every step of the chain. Its message is replaced
        // as the flow moves from the email check to account creation to initialization.
        final ProgressDialog progress = new ProgressDialog(mLoginActivity, R.style.AlertDialogTheme);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        // The same email and password always give the same hash here, so the availability probe
        // can try to authenticate as if the account already existed.
        final String hash = Crypto.generateUserHash(enteredEmail, enteredPassword, mPrefs);
        // A one-element holder lets the registration handler's NewEndPointException branch reach
        // the email-check handler, which is created later in this method. The slot is filled just
        // before the first request.
        final DarioHandler[] darioHandlerContainer = new DarioHandler[1];
        final DarioHandler registrationRequestHandler = new DarioHandler(progress) {
            @Override
            public void handleSuccess(Object obj) {
                // Converts the nanosecond difference to seconds by dividing by 10^9. For example,
                // a start at 1,000,000,000 and an end at 3,500,000,000 gives 2.5 seconds.
                if (mStartRegistrationTime != -1) {
                    long end = System.nanoTime();
                    float sec = (float) (end - mStartRegistrationTime) / ((float) ((long) Math.pow(10, 9)));
                }
                RegistrationData registrationData = RegistrationData.builder()
                        .setEmail(email)
                        .setPassword(enteredPassword)
                        .setName(name)
                        .setLastName(lastName)
                        .setPhone(phone)
                        .setDiabetesType(diabetesType)
                        .build();
                // The success event is posted before the follow-up login and initial pull, so it
                // does not depend on whether they succeed.
                DarioEventBus.getInstance().post(new RegistrationSucceededEvent(LoginMethods.EMAIL_LOGIN, registrationData));
                final RegistrationResponse registrationResponse = (RegistrationResponse) obj;
                final Dario dario = Dario.getInstance();
                // Records the lowercased email on the Dario singleton without persisting it,
                // before the token request that follows.
                dario.setNotPersistedUserEmail(enteredEmail);
                String email = enteredEmail;
                String hash = Crypto.generateUserHash(email, enteredPassword, mPrefs);
                // Starts a token request whose result is not awaited. The initial pull below is
                // started right away, in parallel with it.
                loginAfterRegister(email, hash);
                progress.setMessage(getInitializingUserProgressTitle());
                progress.show();
                DarioHandler darioHandler = new DarioHandler() {

                    @Override
                    public void handleSuccess() {
                        // Registration stats are initialised and then persisted, in that order,
                        // before the user data is saved and the main activity opens.
                        dario.getEventLogSynchronizer().onRegistrationStatsInit();
                        dario.getEventLogSynchronizer().persist();
                        PreferencesUtils.setSharedPreference(mLoginActivity, mLoginActivity.getResources().getString(R.string.show_instructions_key), "true");
                        // This one-shot observer is owned by this controller. When the
                        // GUI-init-complete notification arrives, it removes all observers of that
                        // owner and closes the dialog if it is still open.
                        Dario.getNotificationManager().registerObserver(new DarioNotificationObserver(LoginController.this, DarioNotificationGuiInitComplete.class) {
                            @Override
                            public void onNotify(DarioNotification darioNotification) {
                                Dario.getNotificationManager().removeAllObserversForOwner(LoginController.this);
                                if (progress.isShowing()) {
                                    progress.cancel();
                                }
                            }
                        });
                        // The profile fields are written before startMainActivity(true), which
                        // sets the show_tutorial extra for the main screen.
                        saveUserData(name, lastName, phone, diabetesType);
                        startMainActivity(true);
                        // Both this line and the observer may try to close the dialog; the
                        // isShowing check keeps the second attempt from cancelling it again.
                        if (progress.isShowing()) {
                            progress.cancel();
                        }
                        super.handleSuccess();
                    }

                    @Override
                    public void handleError(Throwable throwable) {
                        if (progress.isShowing()) {
                            progress.cancel();
                        }

                        RegistrationFailedEvent.ERROR_TYPE errorType;
                        // IOException is reported as no internet. Any other initial-pull failure
                        // gets the cannot-initialize message and the UNKNOWN event type.
                        if (throwable instanceof IOException) {
                            mLoginActivity.showAlert(1, getErrorTitle(), getNoInternetConnectionMessage());
                            errorType = RegistrationFailedEvent.ERROR_TYPE.NO_INTERNET_CONNECTION;
                        } else {
                            mLoginActivity.showAlert(1, getErrorTitle(), getStringByKey("NUWStep1CanNotInitializeNewUserError"));
                            errorType = RegistrationFailedEvent.ERROR_TYPE.UNKNOWN;
                        }
                        // The API's auth data is cleared before the failure is passed to the base
                        // handler and the failure event is posted.
                        mApi.clearAuthData();
                        super.handleError(throwable);
                        DarioEventBus.getInstance().post(new RegistrationFailedEvent(errorType));
                    }
                };
                // The registration response is handed to the initial pull, unlike the login paths,
                // which pass null.
                dario.getEventLogSynchronizer().initialPullAsync(registrationResponse, darioHandler);

            }

            @Override
            public void handleError(Throwable throwable) {
                // A RegistrationFailedEvent is posted at the end of every branch below. On the
                // NewEndPointException branch the type stays UNKNOWN while the retry is running.
                RegistrationFailedEvent.ERROR_TYPE errorType = RegistrationFailedEvent.ERROR_TYPE.UNKNOWN;
                super.handleError(throwable);
                // On this branch the dialog stays open. A background thread builds a new
                // DarioHttpApi and repeats the email-availability probe with the original
                // email-check handler and the same hash.
                if (throwable instanceof NewEndPointException) {
                    //retry the email check against the new end point
                    new Thread() {
                        @Override
                        public void run() {
                            // The handler is taken from the shared slot and the slot is cleared,
                            // so the stored handler is handed over a single time.
                            DarioHandler localHandler = darioHandlerContainer[0];
                            darioHandlerContainer[0] = null;
                            // Replacing mApi here changes the instance used by every later request
                            // from this controller, including the registration sent after the
                            // retried probe.
                            mApi = new DarioHttpApi(Dario.getInstance());
                            mApi.getAccessTokenForAppServices(localHandler, enteredEmail, hash);
                        }
                    }.start();
                } else {
                    if (progress.isShowing()) {
                        progress.cancel();
                    }
                    // RegistratioFailedException means the server refused the new account, so the
                    // user-exists message and type are used. IOException maps to no internet, and
                    // anything else to the unknown-error text.
                    if (throwable instanceof RegistratioFailedException) {
                        mLoginActivity.showAlert(1, getErrorTitle(), getUserExistsMessage());
                        errorType = RegistrationFailedEvent.ERROR_TYPE.USER_EXIST;
                    } else if (throwable instanceof IOException) {
                        mLoginActivity.showAlert(1, getErrorTitle(), getNoInternetConnectionMessage());
                        errorType = RegistrationFailedEvent.ERROR_TYPE.NO_INTERNET_CONNECTION;
                    } else {
                        mLoginActivity.showAlert(1, getErrorTitle(), getUnknownErrorTitle());
                    }
                }
                DarioEventBus.getInstance().post(new RegistrationFailedEvent(errorType));
            }
        };
        final ProgressDialog registrationDialog = progress;
        // The dialog is shown before its message is set; the message then updates the visible
        // dialog.
        progress.show();
        progress.setMessage(getStringByKey("NUWStep1CheckingEmailAlailabilityProgressTitle"));
        // A successful token request for these credentials means an account already exists, so
        // this success path reports USER_EXIST and stops the flow.
        DarioHandler checkEmailHandler = new DarioHandler() {
            @Override
            public void handleSuccess() {
                DarioEventBus.getInstance().post(new RegistrationFailedEvent(RegistrationFailedEvent.ERROR_TYPE.USER_EXIST));
                if (registrationDialog.isShowing()) {
                    registrationDialog.cancel();
                }
                mLoginActivity.showAlert(1, getErrorTitle(), getUserExistsMessage());
            }

            @Override
            public void handleError(Throwable throwable) {
                super.handleError(throwable);
                // A LoginFailedException from the probe is treated as the email being free. Any
                // other error ends the flow with an alert and a failure event.
                if (throwable instanceof LoginFailedException) {
                    // The notification carries the user details, the password, the shared dialog
                    // and a handler. Registration is only sent when that handler's handleSuccess
                    // runs.
                    Dario.getNotificationManager().broadcast(new DarioNotificationSendEmailConfirmationCode(new DarioHandler() {
                        @Override
                        public void handleSuccess() {
                            // The start time is taken just before the registration request so the
                            // success handler can measure it.
                            mStartRegistrationTime = System.nanoTime();
                            // Region and language come from the Dario preferences at the moment of
                            // sending, not from this method's arguments.
                            mApi.registration(registrationRequestHandler, enteredEmail, enteredPassword, name, lastName, phone,
                                    Dario.getInstance().getPreferences().getUserRegion(), Dario.getInstance().getPreferences().getUserLanguage());
                            registrationDialog.setMessage(getCreatingUserProgressTitle());
                            registrationDialog.show();
                        }

                        @Override
                        public void handleError(Throwable throwable) {
                            DarioEventBus.getInstance().post(new RegistrationFailedEvent(RegistrationFailedEvent.ERROR_TYPE.CONFIRMATION_CODE_RETREIVAL_ERROR));
                            if (registrationDialog.isShowing()) {
                                registrationDialog.cancel();
                            }
                            // Falls back to the unknown-error text when no throwable is given;
                            // otherwise the throwable's own message is shown.
                            mLoginActivity.showAlert(1, getErrorTitle(), throwable == null ? getUnknownErrorTitle() : throwable.getMessage());
                        }
                    }, name, lastName, email, phone, enteredPassword, registrationDialog));
                } else {
                    if (registrationDialog.isShowing()) {
                        registrationDialog.cancel();
                    }
                    if (throwable instanceof IOException) {
                        mLoginActivity.showAlert(1, getErrorTitle(), getNoInternetConnectionMessage());
                        DarioEventBus.getInstance().post(new RegistrationFailedEvent(RegistrationFailedEvent.ERROR_TYPE.NO_INTERNET_CONNECTION));
                    } else {
                        // For non-IO errors the alert shows the throwable's toString(), which is
                        // the class name plus its message.
                        mLoginActivity.showAlert(1, getErrorTitle(), throwable.toString());
                        DarioEventBus.getInstance().post(new RegistrationFailedEvent(RegistrationFailedEvent.ERROR_TYPE.UNKNOWN));
                    }
                }
            }
        };
        // The slot must be filled before the probe starts, because a NewEndPointException from a
        // later registration reads it.
        darioHandlerContainer[0] = checkEmailHandler;
        mApi.getAccessTokenForAppServices(checkEmailHandler, enteredEmail, hash);
    }

    /**
     * Each field is stored under its own static-data key only when it is non-null and non-empty.
     * For example, a phone of "" writes nothing and leaves any stored phone unchanged.
     */
    private void saveUserData(String name, String lastName, String phone, String diabetesType) {
        if(name != null && !name.isEmpty()){
            DarioEventFactory.setStaticDataChangeEvent("sfnm", name,null,null);
        }
        if(lastName != null && !lastName.isEmpty()){
            DarioEventFactory.setStaticDataChangeEvent("slnm", lastName,null,null);
        }
        if(phone != null && !phone.isEmpty()){
            DarioEventFactory.setStaticDataChangeEvent("sphn", phone,null,null);
        }
        if(diabetesType != null && !diabetesType.isEmpty()){
            DarioEventFactory.setStaticDataChangeEvent("sdbt", diabetesType,null,null);
        }
    }

    /**
     * Authenticates with an already computed hash and shows no dialog or alert. On success it
     * posts EventLoginSuccessful and requests CouchDB tokens using the access token and user
     * secret held by Dario. On failure it posts EventLoginFailed with type SERVER_TOKEN.
     */
    public void loginAfterRegister(final String enteredEmail, String hash) {
        DarioHandler darioHandler = new DarioHandler() {

            @Override
            public void handleSuccess() {
                InboxUtils.logTest("loginAfterRegister START_FIREBASE_PRECESS");
                DarioEventBus.getInstance().post(new EventLoginSuccessful(LoginData.create(enteredEmail, LoginMethods.EMAIL_LOGIN)));
                Dario instance = Dario.getInstance();
                instance.getCouchDBAccessTokens(instance.getAccessToken(), instance.getUserSecret());
            }

            @Override
            public void handleError(Throwable throwable) {
                DarioEventBus.getInstance().post(new EventLoginFailed(LoginData.create(enteredEmail, LoginMethods.EMAIL_LOGIN), EventLoginFailed.LOGIN_ERROR_TYPE.SERVER_TOKEN));
            }
        };
        String email = enteredEmail;
        mApi.getAccessTokenForAppServices(darioHandler, email, hash);
    }

    /**
     * Validates email then password, and each failure falls through to the shared failure block at
     * the end. With network available it hands off to remoteLogin and returns. Offline, it
     * succeeds only when stored registration results match these credentials and Dario already
     * holds a user secret.
     */
    public void login(String email, String password) {
        // The email is lowercased before both the hash and the validation checks. A null email or
        // password throws here or at isEmpty below.
        String enteredEmail = email.toLowerCase();
        String hash = Crypto.generateUserHash(enteredEmail, password, mPrefs);
        String errorMessage = null;
        // Every branch in this method assigns the same LOCAL_CREDENTIALS_VALIDATION type, so the
        // failure event always carries it.
        EventLoginFailed.LOGIN_ERROR_TYPE errorType = EventLoginFailed.LOGIN_ERROR_TYPE.LOCAL_CREDENTIALS_VALIDATION;
        // The first failing check sets the message. For example, "" gives the empty-email text,
        // "abc" gives the incorrect-email text, and a valid email with an empty password gives the
        // empty-password text.
        if (enteredEmail.isEmpty()) {
            errorMessage = getStringByKey("LVErrorAlertViewEmptyEmailTextFieldErrorMessage");
            errorType = EventLoginFailed.LOGIN_ERROR_TYPE.LOCAL_CREDENTIALS_VALIDATION;
        } else if (!Validation.isEnteredEmailCorrect(enteredEmail)) {
            errorMessage = getStringByKey("LVErrorAlertViewIncorrectEmailErrorMessage");
            errorType = EventLoginFailed.LOGIN_ERROR_TYPE.LOCAL_CREDENTIALS_VALIDATION;
        } else if (password.isEmpty()) {
            errorMessage = getStringByKey("LVErrorAlertViewEmptyPasswordTextFieldErrorMessage");
            errorType = EventLoginFailed.LOGIN_ERROR_TYPE.LOCAL_CREDENTIALS_VALIDATION;
        } else if (!Validation.checkEnteredPassword(password)) {
            errorMessage = getStringByKey("LVErrorAlertViewDefaultErrorMessageTitle");
            errorType = EventLoginFailed.LOGIN_ERROR_TYPE.LOCAL_CREDENTIALS_VALIDATION;
        } else {
            //start login processes
            Dario.getInstance().setNotPersistedUserEmail(enteredEmail);
            // This dialog is only shown by remoteLogin or by the offline success path; on the
            // offline failure paths it is never shown.
            ProgressDialog progress = new ProgressDialog(mLoginActivity, R.style.AlertDialogTheme);
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(false);
            progress.setMessage(getStringByKey("LVLoginProgressTitle"));
            // remoteLogin reports its own failures from its handlers, so returning here skips the
            // shared failure block.
            if (NetworkUtils.isNetworkAvailable()) {
                remoteLogin(progress, enteredEmail, hash);
                return;
            } else {
                // Offline login needs both stored registration results and a matching
                // email/password digest, checked by isCredentialsCorrect.
                if(mPrefs.getRegistrationResults() != null && isCredentialsCorrect(enteredEmail, password)){
                    progress.show();
                    // Credentials are set using this class's simple name as the tag, before the
                    // user-secret check below.
                    Dario.getInstance().setUserCredentials(enteredEmail, hash, getClass().getSimpleName());
                    // A stored user secret is what lets the app open offline. Without one, the
                    // no-network alert is shown even though the credentials matched.
                    if(Dario.getInstance().getUserSecret() != null) {
                        startMainActivity();
                        InboxUtils.logTest("login START_FIREBASE_PRECESS");
                        DarioEventBus.getInstance().post(new EventLoginSuccessful(LoginData.create(enteredEmail, LoginMethods.EMAIL_LOGIN)));
                        return;
                    }else{
                        errorType = EventLoginFailed.LOGIN_ERROR_TYPE.LOCAL_CREDENTIALS_VALIDATION;
                        // errorMessage stays null on this path, so the failure block does not show
                        // a second alert; this one is kept so it can be dismissed.
                        mNoNetworkAlert = mLoginActivity.showAlert(1, getStringByKey("LVErorrViewTitleRecoveryPasswordEmailIsNotValid"), getStringByKey("ASNoInternetConnectionError"));
                    }
                }else{
                    errorType = EventLoginFailed.LOGIN_ERROR_TYPE.LOCAL_CREDENTIALS_VALIDATION;
                    mNoNetworkAlert = mLoginActivity.showAlert(1, getStringByKey("LVErorrViewTitleRecoveryPasswordEmailIsNotValid"), getStringByKey("ASNoInternetConnectionError"));
                }
            }
        }
        // The failure is recorded with the monitor before the invitation check below, so that
        // check runs after this failure is counted.
        mLoginMonitor.loginFailed();
        DarioEventBus.getInstance().post(new EventLoginFailed(LoginData.create(enteredEmail, LoginMethods.EMAIL_LOGIN), errorType));
        // While the emergency invitation is showing, no validation alert appears, and any stored
        // no-network alert is dismissed, including one left from an earlier call.
        if(mLoginMonitor.isEmergencyModeInvitationShowing()){
            if(mNoNetworkAlert != null){
                mNoNetworkAlert.dismiss();
            }
        }else if (errorMessage != null) {
            mLoginActivity.showAlert(1, getStringByKey("LVErorrViewTitleRecoveryPasswordEmailIsNotValid"), errorMessage);
        }
    }

    /**
     * A three-stage chain: access token, then user secret (sent with the new access token), then
     * credentials are stored and the initial pull runs. Only when the pull succeeds are the
     * success event, the preference and the main activity produced. Failures at the token and
     * secret stages go through the monitor; a failed pull offers a retry that re-enters this
     * method with the same dialog, email and hash.
     */
    private void remoteLogin(final ProgressDialog progress, final String email, final String hash) {
        if (progress != null) {
            progress.show();
            progress.setMessage(getStringByKey("LVLoginProgressTitle"));
        }
        DarioHandler darioHandler = new DarioHandler() {

            @Override
            public void handleSuccess() {
                DarioHandler userSecretDarioHandler = new DarioHandler() {

                    @Override
                    public void handleSuccess() {
                        // From here on, the dialog is used without the null check made at the top
                        // of the method.
                        progress.setMessage(getInitializingUserProgressTitle());
                        Dario.getInstance().setUserCredentials(email, hash, TAG);
                        DarioHandler initPullDarioHandler = new DarioHandler() {
                            @Override
                            public void handleSuccess() {
                                InboxUtils.logTest("remoteLogin START_FIREBASE_PRECESS");
                                DarioEventBus.getInstance().post(new EventLoginSuccessful(LoginData.create(email, LoginMethods.EMAIL_LOGIN)));
                                // Sets the checkValuesNeeded shared preference to "true" on every
                                // successful remote login.
                                PreferencesUtils.setSharedPreference(mLoginActivity, "checkValuesNeeded", "true");
                                // Clears the reminder-tap and email extras, when the activity has
                                // extras, before the main activity is started.
                                if (mLoginActivity.getExtras() != null) {
                                    mLoginActivity.getExtras().remove("isReminderTapped");
                                    mLoginActivity.getExtras().remove("email");
                                }
                                startMainActivity();
                                if (progress.isShowing()) {
                                    // Cancelling can throw IllegalArgumentException when the
                                    // dialog's window is no longer attached. It is logged and
                                    // ignored, and the main activity has already been started by
                                    // then.
                                    try {
                                        progress.cancel();
                                    }catch (IllegalArgumentException e){
                                        e.printStackTrace();
                                    }
                                }
                                super.handleSuccess();
                            }

                            @Override
                            public void handleError(Throwable throwable) {
                                super.handleError(throwable);
                                DarioEventBus.getInstance().post(new EventLoginFailed(LoginData.create(email, LoginMethods.EMAIL_LOGIN), EventLoginFailed.LOGIN_ERROR_TYPE.SERVER_INITIAL_PULL));
                                if (progress.isShowing()) {
                                    try {
                                        progress.cancel();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Auth data is cleared before the alert, so a retry starts again
                                // from the access-token request.
                                mApi.clearAuthData();
                                mLoginActivity.showAlert(6, getStringByKey("LVErorrViewTitleRecoveryPasswordEmailIsNotValid"), getStringByKey("AventLogSyncNoTokenError"), new IAlertDialogResultListener() {
                                    @Override
                                    public void onResult(AlertDialogFragment alertDialogFragment, int i) {
                                        // Result 0 retries the whole remoteLogin chain. Any other
                                        // result just dismisses the alert, using
                                        // state-loss-tolerant dismissal.
                                        if (i == 0) {
                                            remoteLogin(progress, email, hash);
                                        }
                                        alertDialogFragment.dismissAllowingStateLoss();
                                    }
                                });
                            }
                        };
                        Dario.getInstance().getEventLogSynchronizer().initialPullAsync(null, initPullDarioHandler);
                    }

                    @Override
                    public void handleError(Throwable throwable) {
                        super.handleError(throwable);
                        DarioEventBus.getInstance().post(new EventLoginFailed(LoginData.create(email, LoginMethods.EMAIL_LOGIN), EventLoginFailed.LOGIN_ERROR_TYPE.SERVER_USER_SECRET));
                        // A user-secret failure counts as a failed login. An alert appears only
                        // for IOException and only while the emergency invitation is not showing;
                        // other errors produce only the event.
                        mLoginMonitor.loginFailed();
                        if (progress != null && progress.isShowing()) {
                            try {
                                progress.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (throwable instanceof IOException) {
                            if (!mLoginMonitor.isEmergencyModeInvitationShowing()) {
                                mLoginActivity.showAlert(1, getStringByKey("LVErorrViewTitleRecoveryPasswordEmailIsNotValid"), getStringByKey("ASNoInternetConnectionError"));
                            }
                        }
                    }
                };
                // Uses the access token that Dario holds after the first stage succeeded.
                mApi.getUserSecret(email, hash, userSecretDarioHandler, Dario.getInstance().getAccessToken());
            }

            @Override
            public void handleError(Throwable throwable) {
                super.handleError(throwable);
                if (progress != null && progress.isShowing()) {
                    try {
                        progress.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The type stays UNKNOWN unless the invitation is hidden and the error is matched.
                // For example, a LoginFailedException while the invitation is showing is posted as
                // UNKNOWN, not SERVER_TOKEN.
                EventLoginFailed.LOGIN_ERROR_TYPE errorType = EventLoginFailed.LOGIN_ERROR_TYPE.UNKNOWN;
                mLoginMonitor.loginFailed();
                if (!mLoginMonitor.isEmergencyModeInvitationShowing()) {
                    if (throwable instanceof LoginFailedException) {
                        mLoginActivity.showAlert(1, getStringByKey("LVErorrViewTitleRecoveryPasswordEmailIsNotValid"), getStringByKey("LVErrorAlertViewDefaultErrorMessageTitle"));
                        errorType = EventLoginFailed.LOGIN_ERROR_TYPE.SERVER_TOKEN;
                    } else if (throwable instanceof IOException) {
                        mLoginActivity.showAlert(1, getStringByKey("LVErorrViewTitleRecoveryPasswordEmailIsNotValid"), getStringByKey("ASNoInternetConnectionError"));
                        errorType = EventLoginFailed.LOGIN_ERROR_TYPE.TIMEOUT;
                    }
                }
                DarioEventBus.getInstance().post(new EventLoginFailed(LoginData.create(email, LoginMethods.EMAIL_LOGIN), errorType));
            }
        };
        // The token request is asynchronous, so the fitness-app user load on the next line starts
        // without waiting for it.
        mApi.getAccessTokenForAppServices(darioHandler, email, hash);
        FitnessAppSyncHelper.loadRunKeeperUser();
    }

    @Override
    public void handleResetPasswordButtonClick(String email) {
        if (email.isEmpty()) {
            mLoginActivity.showAlert(1, getStringByKey("LVErorrViewTitleRecoveryPasswordEmailIsNotValid"), getStringByKey("LVErrorAlertViewDefaultErrorMessageTitle"));
            return;
        }
        if (!Validation.isEnteredEmailCorrect(email)) {
            mLoginActivity.showAlert(1, getStringByKey("LVErorrViewTitleRecoveryPasswordEmailIsNotValid"), getStringByKey("LVErorrTextRecoveryPasswordEmailIsNotValid"));
            return;
        }
        final ProgressDialog progress = new ProgressDialog(mLoginActivity, R.style.AlertDialogTheme);
        progress.setCanceledOnTouchOutside(false);
        progress.setCancelable(false);

        progress.setMessage(getStringByKey("WaitProgressDialogMessage"));
        progress.show();
        mApi.restorePassword(new DarioHandler() {
            @Override
            public void handleSuccess() {
                // After a successful reset request the dialog is closed. The forgot-password popup
                // is hidden only once the user acknowledges the confirmation alert.
                progress.cancel();
                mLoginActivity.showAlert(1, getStringByKey("LVPasswordRecoveryStartedAlertViewTitle"),
                        getStringByKey("LVPasswordRecoveryStartedAlertViewText"), new IAlertDialogResultListener() {
                            @Override
                            public void onResult(AlertDialogFragment alertDialogFragment, int i) {
                                alertDialogFragment.dismiss();
                                if (mForgotPasswordPopup != null) {
                                    mForgotPasswordPopup.hide();
                                }
                            }
                        });
            }

            @Override
            public void handleError(Throwable throwable) {
                super.handleError(throwable);
                progress.cancel();
                // errorText holds a resource key that is resolved at the end.
                // UserNotFoundException selects the not-found text, IOException (which covers
                // UnknownHostException) selects the no-internet text, and anything else keeps the
                // unknown-error key.
                String errorText = "ASUnknownError";
                if (throwable instanceof UserNotFoundException) {
                    errorText = "LVPasswordRecoveryFailedAlertViewTextUserNotFound";
                } else if (throwable instanceof IOException || throwable instanceof UnknownHostException) {
                    errorText = "ASNoInternetConnectionErrorMessage";
                }
                mLoginActivity.showAlert(1, getStringByKey("LVErorrViewTitleRecoveryPasswordEmailIsNotValid"), getStringByKey(errorText));
            }
        }, email);
    }

    /**
     * Every user-visible string in this controller is looked up here, by key, through the
     * activity's getRes().
     */
    private String getStringByKey(String key) {
        return mLoginActivity.getRes().getString(key);
    }

    /**
     * Null or empty inputs return false at once. Otherwise the hash is recomputed and digested
     * together with the email, and the result must be a key in the stored registration results.
     * Only the key's presence is checked; the map's values are never read.
     */
    private boolean isCredentialsCorrect(String email, String password) {
        if (email == null || email.equals("") ||
                password == null || password.equals("")) {
            return false;
        }
        HashMap<String, String> prefResults = mPrefs.getRegistrationResults();
        String hash = Crypto.generateUserHash(email, password, mPrefs);
        boolean isCredentialsCorrect = false;
        if (prefResults != null && prefResults.containsKey(Crypto.generateUserDigest(email, hash))) {
            isCredentialsCorrect = true;
        }
        return isCredentialsCorrect;
    }

    @Override
    public void onHide() {
        DarioUtils.hideKeyboardClearFocus(mLoginActivity);
    }

    /**
     * Passes the activity's string source and the email to prefill; this does nothing when no
     * popup was supplied.
     */
    public void showForgotPasswordPopup(String email) {
        if (mForgotPasswordPopup != null) {
            mForgotPasswordPopup.show(mLoginActivity.getRes(), email);
        }
    }

    public void hideForgotPasswordPopup() {
        if (mForgotPasswordPopup != null) {
            mForgotPasswordPopup.hide();
        }
    }
    /**
     * Returns false when no popup exists, so callers need no null check of their own.
     */
    public boolean isPopupShown(){
        return mForgotPasswordPopup != null && mForgotPasswordPopup.isVisible();
    }
    /**
     * Delegates to the monitor; the constructor does not call it, so the monitor is initialised
     * only when this is called.
     */
    public void initMonitor() {
        mLoginMonitor.initMonitor();
    }
    //facebook ------------------------------------------------------------------------------------------------------------------------------------------------------
    private FacebookController facebookController;
    /**
     * onSuccess is called with the Facebook email once the user-secret stage succeeds, before the
     * initial pull. onError is called only for Facebook loading errors, not for server failures.
     */
    public interface FacebookLoginHandler{
        void onSuccess(String email);
        void onError();
    }
    /**
     * Launches the Facebook login through the given fragment. A cancel posts a CANCELED event but
     * calls neither callback method. Both error kinds post a PERSONAL_DATA failure and call
     * callback.onError. A loaded user first triggers a CouchDB token request with whatever access
     * token and secret Dario currently holds, and then the server login.
     */
    public void handleConnectWithFacebook(final Fragment fragment, final NameInfo nameInfo, final String phone, final String diabetesType, final FacebookLoginHandler callback) {

        facebookController.startFacebookLoginActivity(fragment, new FacebookController.FacebookLoadingListener() {

            private void notifyErrorToListener() {
                DarioEventBus.getInstance().post(new EventLoginFailed(LoginData.create(null, LoginMethods.FACEBOOK_LOGIN), EventLoginFailed.LOGIN_ERROR_TYPE.PERSONAL_DATA));
                callback.onError();
            }
            @Override
            public void onLoginCanceled() {
                DarioUtils.log("onLoginCanceled ");
                DarioEventBus.getInstance().post(new EventLoginFailed(LoginData.create(null, LoginMethods.FACEBOOK_LOGIN), EventLoginFailed.LOGIN_ERROR_TYPE.CANCELED));
            }

            @Override
            public void onError(FacebookRequestError error) {
                DarioUtils.logE("error getting the user's details from facebook " +  error);
                notifyErrorToListener();
            }

            @Override
            public void onError(FacebookException error) {
                DarioUtils.logE("error logging into facebook " + error);
                notifyErrorToListener();
            }

            @Override
            public void onUserLoaded(DarioFacebookUser facebookUser) {
                Dario dario = Dario.getInstance();
                dario.getCouchDBAccessTokens(dario.getAccessToken(), dario.getUserSecret());
                tryToLoginWithFacebook(nameInfo, phone, diabetesType, callback, facebookUser);
            }
        });
    }

    /**
     * Requests that are not Facebook's are ignored here; results of Facebook requests must be
     * forwarded so the Facebook login can finish.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //are we here as a result from an activity we launched? if so, just pass the request to the facebook lib and bail.
        if (facebookController.isFacebookRequestCode(requestCode)) {
            facebookController.onActivityResultFromFacebook(requestCode, resultCode, data);
        }
    }
    /**
     * With a network connection the login continues on the server using the Facebook token.
     * Without one, a NO_INTERNET_CONNECTION failure is posted and the alert's dismissal navigates
     * back in the activity.
     */
    private void tryToLoginWithFacebook(NameInfo nameInfo, String phone, String diabetesType, FacebookLoginHandler callback, DarioFacebookUser facebookUser) {
        Dario dario = Dario.getInstance();
        final String userEnteredEmail = facebookUser.getEmail();
        final ProgressDialog progress = new ProgressDialog(mLoginActivity, R.style.AlertDialogTheme);
        progress.setCanceledOnTouchOutside(false);
        progress.setCancelable(false);
        progress.setMessage(getStringByKey("LVLoginProgressTitle"));
        ConnectivityManager cm = (ConnectivityManager) dario.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (NetworkUtils.isNetworkAvailable(cm)) {
            final String email = userEnteredEmail;
            remoteFacebookLogin(progress, email, facebookUser.getToken().TokenKey, nameInfo, phone, diabetesType, callback, facebookUser);
            return;
        }else{
            DarioEventBus.getInstance().post(new EventLoginFailed(LoginData.create(userEnteredEmail, LoginMethods.FACEBOOK_LOGIN), EventLoginFailed.LOGIN_ERROR_TYPE.NO_INTERNET_CONNECTION));
            mLoginActivity.showAlert(1, getErrorTitle(), getNoInternetConnectionMessage(), new IAlertDialogResultListener() {
                @Override
                public void onResult(AlertDialogFragment dialog, int i) {
                    dialog.dismiss();
                    mLoginActivity.onBackPressed();
                }
            });
        }
    }

    /**
     * Mirrors remoteLogin with Facebook credentials: an access token from the Facebook token, then
     * a user secret with the Facebook id, then credentials are stored and the initial pull runs. A
     * successful pull writes Facebook names on a background thread before the main activity opens.
     * Every server failure goes through handleFacebookResponse, which registers a new account when
     * the server does not know the email.
     */
    private void remoteFacebookLogin(final ProgressDialog progress, final String email, final String facebookToken, final NameInfo nameInfo, final String phone, final String diabetesType, final FacebookLoginHandler callback, final DarioFacebookUser facebookUser) {
        if (progress != null) {
            progress.show();
            progress.setMessage(getStringByKey("LVCheckUserExisting"));
        }

        DarioHandler darioHandler = new DarioHandler() {

            @Override
            public void handleSuccess() {
                DarioHandler darioHandler = new DarioHandler() {

                    @Override
                    public void handleSuccess() {
                        callback.onSuccess(email);
                        // The dialog is made non-cancelable again before the long initialization
                        // message is shown.
                        progress.setCancelable(false);
                        progress.setCanceledOnTouchOutside(false);
                        progress.setMessage(getInitializingUserProgressTitle());
                        Dario.getInstance().setUserCredentialsWithFacebook(email, facebookUser.getId(), TAG);
                        DarioHandler darioHandler = new DarioHandler() {
                            @Override
                            public void handleSuccess() {
                                InboxUtils.logTest("remoteFacebookLogin START_FIREBASE_PRECESS");
                                DarioEventBus.getInstance().post(new EventLoginSuccessful(LoginData.create(email, LoginMethods.FACEBOOK_LOGIN)));
                                // The names are written to the database off the UI thread.
                                // Preference, extras, dialog and activity start then run on the UI
                                // thread once that write has finished.
                                Thread initPersonalDataWithFacebookDataThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        initPersonalDataWithFacebookData(facebookUser);
                                        mLoginActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                PreferencesUtils.setSharedPreference(mLoginActivity, "checkValuesNeeded", "true");
                                                mLoginActivity.getExtras().remove("isReminderTapped");
                                                mLoginActivity.getExtras().remove("email");
                                                if (progress != null && progress.isShowing()) {
                                                    progress.cancel();
                                                }
                                                startMainActivity();
                                            }
                                        });
                                    }
                                });
                                initPersonalDataWithFacebookDataThread.start();

                            }

                            @Override
                            public void handleError(Throwable throwable) {
                                InboxUtils.logTest("3, facebook sync failed: WE DONT START FACEBOOK");
                                super.handleError(throwable);
                                // A failed initial pull is also routed through
                                // handleFacebookResponse, which can lead to registration or to an
                                // alert that navigates back.
                                handleFacebookResponse(throwable, nameInfo, phone, diabetesType, facebookUser);
                                DarioEventBus.getInstance().post(new EventLoginFailed(LoginData.create(email, LoginMethods.FACEBOOK_LOGIN), EventLoginFailed.LOGIN_ERROR_TYPE.SERVER_INITIAL_PULL));
                                if (progress.isShowing()) {
                                    progress.cancel();
                                }
                                mApi.clearAuthData();
                            }
                        };

                        Dario.getInstance().getEventLogSynchronizer().initialPullAsync(null, darioHandler);
                    }

                    @Override
                    public void handleError(Throwable throwable) {
                        super.handleError(throwable);
                        DarioEventBus.getInstance().post(new EventLoginFailed(LoginData.create(email, LoginMethods.FACEBOOK_LOGIN), EventLoginFailed.LOGIN_ERROR_TYPE.SERVER_USER_SECRET));
                        handleFacebookResponse(throwable, nameInfo, phone, diabetesType, facebookUser);
                        if (progress != null && progress.isShowing()) {
                            progress.cancel();
                        }
                    }
                };

                // The user secret is requested with the Facebook token Dario currently stores and
                // the access token from the previous stage.
                mApi.getUserSecretWithFacebook(email, Dario.getInstance().getUserFacebookToken(), facebookUser.getId(), darioHandler, Dario.getInstance().getAccessToken());
            }

            @Override
            public void handleError(Throwable throwable) {
                super.handleError(throwable);
                handleFacebookResponse(throwable, nameInfo, phone, diabetesType, facebookUser);
                DarioEventBus.getInstance().post(new EventLoginFailed(LoginData.create(email, LoginMethods.FACEBOOK_LOGIN), EventLoginFailed.LOGIN_ERROR_TYPE.SERVER_TOKEN_FOR_FACEBOOK));
                // The dialog is only cancelled while the activity exists and is not destroyed; the
                // failure handling and event above run either way.
                if(null != mLoginActivity && !mLoginActivity.isDestroyed()) {
	                if (progress != null && progress.isShowing()) {
	                    progress.cancel();
	                }
                }else {
                	return;
                }
            }
        };

        // No password is sent; the access token is requested with the Facebook token alone.
        mApi.getAccessTokenForAppServicesUsingFacebookToken(darioHandler, email, null, facebookToken);

    }

    /**
     * Maps a server failure to the next step. For a LoginFailedException with a response: 400 or
     * 401 starts registration when online (with no alert), 403 shows the user-exists text, and any
     * other status shows the response body. All other throwables, or a missing response, show the
     * no-internet alert. Each alert here navigates back when dismissed.
     */
    private void handleFacebookResponse(Throwable throwable, final NameInfo nameInfo, final String phone, final String diabetesType, final DarioFacebookUser facebookUser) {
        if (throwable instanceof LoginFailedException) {

            HttpResponse response = ((LoginFailedException) throwable).getResponse();
            if (response != null) {
                String errorText = null;
                if (response.getStatusLine().getStatusCode() == 400 || response.getStatusLine().getStatusCode() == 401) {
                    //email not exists
                    if (NetworkUtils.isNetworkAvailable()) {
                        // The names come from the NameInfo the caller supplied, not from the
                        // Facebook profile.
                        registerNewFacebookUser(nameInfo.getFirstName(), nameInfo.getLastName(), phone, diabetesType, facebookUser);
                    } else {
                        mLoginActivity.showAlert(1, getErrorTitle(), getNoInternetConnectionMessage());
                    }
                    return;
                } else if (response.getStatusLine().getStatusCode() == 403) {
                    //user already exists
                    errorText = getUserExistsMessage();

                } else {
                    HttpEntity entity = response.getEntity();
                    // The body text becomes the alert message; if reading fails it is null.
                    errorText = getHttpEntityContentString(entity);
                }

                mLoginActivity.showAlert(1, getErrorTitle(), errorText, new IAlertDialogResultListener() {
                    @Override
                    public void onResult(AlertDialogFragment dialog, int i) {
                        dialog.dismiss();
                        mLoginActivity.onBackPressed();
                    }
                });
                return;

            }
        }


        mLoginActivity.showAlert(1, getErrorTitle(), getNoInternetConnectionMessage(), new IAlertDialogResultListener() {
            @Override
            public void onResult(AlertDialogFragment dialog, int i) {
                dialog.dismiss();
                mLoginActivity.onBackPressed();
            }
        });
    }

    /**
     * Reads the whole entity body in chunks of up to 1024 chars until read returns -1, using the
     * platform's default charset because no charset is given. For example, a 2,500-char body takes
     * three reads (1024, 1024, 452). It returns null when getContent or reading throws.
     */
    private String getHttpEntityContentString(HttpEntity entity) {
        try {
            InputStreamReader responseStream = new InputStreamReader(entity.getContent());
            StringBuilder stringBuilder = new StringBuilder();
            char[] chars = new char[1024];
            int readLength;
            while ((readLength = responseStream.read(chars)) >= 0) {
                stringBuilder.append(chars, 0, readLength);
            }
            responseStream.close();
            return stringBuilder.toString();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs on a background thread in both Facebook flows. A stored name counts as present only
     * when its model and value are both non-null. Any failed read, including a null map, leaves
     * the models null, so the Facebook name is written whenever Facebook supplies one.
     */
    private void initPersonalDataWithFacebookData(DarioFacebookUser facebookUser) {
        String enteredFirstName = facebookUser.getFirstName();
        String enteredLastName = facebookUser.getLastName();
        // names already stored are not overwritten
        HashMap<String, DarioEventStaticDataChange> staticDataMap = null;
        DarioEventStaticDataChange birthdayModel = null;
        DarioEventStaticDataChange firstNameModel = null;
        DarioEventStaticDataChange lastNameModel = null;
        try {
            staticDataMap = DBAdapter.getInstance(mLoginActivity).getStaticData(new String[]{"sfnm", "slnm"});
            birthdayModel = staticDataMap.get("idob");
            firstNameModel = staticDataMap.get("sfnm");
            lastNameModel = staticDataMap.get("slnm");
        } catch (Exception e) {
            //possible db read error, cant load all static data
            e.printStackTrace();
        }
        if ((firstNameModel == null || firstNameModel.getValue() == null) && enteredFirstName != null) {
            DarioEventStaticDataChange staticDataChange = DarioEventFactory.getNewStaticDataChangeEvent("sfnm", enteredFirstName, null, null);
            DBAdapter.getInstance(mLoginActivity).setStaticData(staticDataChange);
        }

        if ((lastNameModel == null || lastNameModel.getValue() == null) && enteredLastName != null) {
            DarioEventStaticDataChange staticDataChange = DarioEventFactory.getNewStaticDataChangeEvent("slnm", enteredLastName, null, null);
            DBAdapter.getInstance(mLoginActivity).setStaticData(staticDataChange);
        }
    }

    /**
     * The same two calls the email registration makes inline: stats are initialised first, then
     * persisted.
     */
    private void saveLogSyncInitData() {
        Dario dario = Dario.getInstance();
        dario.getEventLogSynchronizer().onRegistrationStatsInit();
        dario.getEventLogSynchronizer().persist();
    }

    /**
     * Sends a registration with the Facebook email, token and id and no password. On success it
     * posts the success event, fires a token request with a no-op handler and, without waiting for
     * it, runs the initial pull with the registration response. A successful pull writes Facebook
     * names off the UI thread, then saves stats and the instructions flag, registers the one-shot
     * GUI observer, opens the main activity and saves the profile fields.
     */
    private void registerNewFacebookUser(String name, String lastName, String phone, String diabetesType, final DarioFacebookUser facebookUser) {

        final String firstName = name;
        final String secondName = lastName;
        final ProgressDialog progress = new ProgressDialog(mLoginActivity, R.style.AlertDialogTheme);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        final DarioHandler registrationHandler = new DarioHandler(progress) {
            @Override
            public void handleSuccess(Object object) {
                if (mStartRegistrationTime != -1) {
                    long end = System.nanoTime();
                    float sec = (float) (end - mStartRegistrationTime) / ((float) ((long) Math.pow(10, 9)));
                }
                try {
                    RegistrationData registrationData = RegistrationData.builder()
                            .setEmail(facebookUser.getEmail())
                            .setName(firstName)
                            .setLastName(secondName)
                            .setPhone(phone)
                            .setDiabetesType(diabetesType)
                            .build();
                    DarioEventBus.getInstance().post(new RegistrationSucceededEvent(LoginMethods.FACEBOOK_LOGIN, registrationData));
                } catch (Exception e) {
                    //errors here are ignored
                }
                final RegistrationResponse registrationResponse = (RegistrationResponse) object;
                final Dario dario = Dario.getInstance();
                progress.setMessage(getInitializingUserProgressTitle());
                progress.show();
                Log.e("Dario", "requesting token");
                String email = facebookUser.getEmail();
                // The empty handler means the result of this token request is not acted on; the
                // initial pull below starts at once.
                mApi.getAccessTokenForAppServicesUsingFacebookToken(new DarioHandler() {}, email, null, facebookUser.getToken().TokenKey);
                dario.getEventLogSynchronizer().initialPullAsync(registrationResponse, new DarioHandler() {
                    @Override
                    public void handleSuccess() {
                        super.handleSuccess();
                        Thread initPersonalDataWithFacebookDataThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                initPersonalDataWithFacebookData(facebookUser);
                                mLoginActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        saveLogSyncInitData();
                                        PreferencesUtils.setSharedPreference(mLoginActivity, mLoginActivity.getResources().getString(R.string.show_instructions_key), "true");
                                        Dario.getNotificationManager().registerObserver(new DarioNotificationObserver(LoginController.this, DarioNotificationGuiInitComplete.class) {
                                            @Override
                                            public void onNotify(DarioNotification darioNotification) {
                                                Dario.getNotificationManager().removeAllObserversForOwner(LoginController.this);
                                                if (progress.isShowing()) {
                                                    progress.cancel();
                                                }
                                            }
                                        });
                                        // Opens the main activity without the tutorial flag, and
                                        // only then saves the profile fields.
                                        startMainActivity();
                                        saveUserData(name, lastName, phone, diabetesType);
                                        if (progress.isShowing()) {
                                            progress.cancel();
                                        }
                                    }
                                });

                            }
                        });
                        initPersonalDataWithFacebookDataThread.start();
                    }

                    @Override
                    public void handleError(Throwable throwable) {
                        if (progress.isShowing()) {
                            progress.cancel();
                        }
                        // A failed pull here shows an alert and clears auth data, but posts no
                        // RegistrationFailedEvent.
                        if (throwable instanceof IOException) {
                            mLoginActivity.showAlert(1, getErrorTitle(), getNoInternetConnectionMessage());
                        } else {
                            mLoginActivity.showAlert(1, getErrorTitle(), getStringByKey("NUWStep1CanNotInitializeNewUserError"));
                        }
                        mApi.clearAuthData();
                        super.handleError(throwable);
                    }
                });

            }

            @Override
            public void handleError(Throwable throwable) {
                super.handleError(throwable);
                if (progress.isShowing()) {
                    progress.cancel();
                }
                // Same mapping as email registration: refused registration, no internet, or
                // unknown, each with its alert and matching event type.
                if (throwable instanceof RegistratioFailedException) {

                    mLoginActivity.showAlert(1, getErrorTitle(), getUserExistsMessage());
                    DarioEventBus.getInstance().post(new RegistrationFailedEvent(RegistrationFailedEvent.ERROR_TYPE.USER_EXIST));

                } else if (throwable instanceof IOException) {
                    mLoginActivity.showAlert(1, getErrorTitle(), getNoInternetConnectionMessage());
                    DarioEventBus.getInstance().post(new RegistrationFailedEvent(RegistrationFailedEvent.ERROR_TYPE.NO_INTERNET_CONNECTION));
                } else {
                    mLoginActivity.showAlert(1, getErrorTitle(), getUnknownErrorTitle());
                    DarioEventBus.getInstance().post(new RegistrationFailedEvent(RegistrationFailedEvent.ERROR_TYPE.UNKNOWN));
                }
            }
        };
        Dario dario = Dario.getInstance();
        {
            String email = facebookUser.getEmail();
            // The start time is stored just before the request so the success handler can measure
            // it.
            mStartRegistrationTime = System.nanoTime();
            mApi.registration(registrationHandler, email, null, facebookUser.getToken().TokenKey, facebookUser.getId(), "", "", phone,
                    dario.getPreferences().getUserRegion(), dario.getPreferences().getUserLanguage());
        }

        // The message and show() come after the request has been issued; the non-cancelable dialog
        // then stays up until a handler closes it.
        progress.setMessage(getCreatingUserProgressTitle());
        progress.show();
    }

    private void startMainActivity() {
        startMainActivity(false);
    }

    /**
     * Applies the stored language (slng) and region (srgn) to the locale before leaving the login
     * screen, passing null for any that is missing. The tutorial flag goes into the activity's
     * extras, and the main activity always gets request_permissions set to true.
     */
    private void startMainActivity(boolean showTutorial) {
        HashMap<String, DarioEventStaticDataChange> map = DBAdapter.getInstance(mLoginActivity).getStaticData(new String[]{"srgn", "slng"});
        DarioEventStaticDataChange srgn = map.get("srgn");
        DarioEventStaticDataChange slng = map.get("slng");
        // Both values are cast to String, so a stored value of another type would throw here.
        LocaleChangeUtils.changeLocaleSettings(slng == null ? null : (String) slng.getValue(), srgn == null ? null : (String) srgn.getValue());
        if (showTutorial) {
            mLoginActivity.getExtras().putBoolean("show_tutorial", true);
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("request_permissions", true);
        mLoginActivity.startTabDarioActivity(bundle);
    }
}
