/*
 * Drives the combined sign-up and login screen. onCreateView inflates the layout and builds a
 * LoginController (which owns the forgot-password popup) and an email-confirmation controller. It
 * then picks the starting mode from a pending URI, the fragment arguments, a saved email or an
 * interrupted registration session. Clicks on the done button, the Facebook button and the
 * settings view end in register() or login(), which read the entered fields from LogInSettingsView
 * and pass them to LoginController. onStateSwitch animates the header title, the forgot-password
 * button and the contact-us section together, and hidePopup closes one overlay per call.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.custom.LinearLayoutWithAllTouchListener;
import com.cynevia.darioandroid.custom.LockableScrollView;
import com.cynevia.darioandroid.fragments.base.BaseLoginFragment;
import com.cynevia.darioandroid.fragments.help.support.SupportContactUsView;
import com.cynevia.darioandroid.fragments.registration.RegistrationRestoreUtils;
import com.cynevia.darioandroid.fragments.registration.getstarted.forgot.ForgotPasswordPopup;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.EventBusEvents.RegistrationFailedEvent;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.LoginActionsHandler;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.LoginController;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.email.EmailConfirmationControllerOld;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.email.EmailConfirmationPopup;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.views.EmergencyMode;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.views.LogInSettingsView;
import com.cynevia.darioandroid.popups.actionSheets.ChooseActionSheet;
import com.cynevia.darioandroid.popups.contact.ContactUsPopup;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.uri.UriAuthInfo;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.NetworkUtils;
import com.cynevia.darioandroid.utils.StringUtils;

public class GetStartedFragment extends BaseLoginFragment implements SwitchModeButton.SwitchListener, LoginActionsHandler,
        EmergencyMode {
    public static final String TAG = "GetStartedFragment";
    private static final boolean IS_SWITCH_MODE_ENABLED = false;
    private LockableScrollView mScrollView;
    private SwitchModeButton mSwitchModeButton;
    private SwitchListenersButton mDoneButton;
    private SupportContactUsView mContactUsScreen;
    private LoginController mLoginController;
    private EmailConfirmationControllerOld mEmailConfirmationController;

    private LogInSettingsView mLogInSettingsView;

    private TextView mEmergencyModeButton;
    private TextView mConnectWithFacebookButton;
    private TextView mForgotPasswordButton;
    /**
     * Hidden focus target: after the keyboard is hidden, focus is moved here so that no visible
     * input field keeps it.
     */
    private EditText mClearFocusView;
    private LinearLayout mEmergencyModeContainer;
    /**
     * Set on ACTION_DOWN and cleared on ACTION_MOVE, so only a tap without any movement hides the
     * keyboard on ACTION_UP.
     */
    private boolean mShouldCloseSoftKeyboard;
    /**
     * A Boolean object so that null can mean no title has been set yet; true selects the sign-up
     * title and false the login title.
     */
    private Boolean mIsRegisterHeaderMode;
    private ChooseActionSheet mChooseActionSheet;
    private ContactUsPopup mContactUsPopup;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the parent's layout params are not applied; the next line
        // sets MATCH_PARENT in both directions explicitly.
        mRootView = inflater.inflate(R.layout.get_started_fragment, null);
        mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mConnectWithFacebookButton = (TextView) mRootView.findViewById(R.id.get_started_connect_with_facebook_button);
        mLogInSettingsView = (LogInSettingsView) mRootView.findViewById(R.id.get_started_settings_view);
        mDoneButton = (SwitchListenersButton) mRootView.findViewById(R.id.get_started_done_button);
        mSwitchModeButton = (SwitchModeButton) mRootView.findViewById(R.id.get_started_switch_mode_button);
        mForgotPasswordButton = (TextView) mRootView.findViewById(R.id.get_started_forgot_password_button);
        mEmergencyModeContainer = (LinearLayout) mRootView.findViewById(R.id.get_started_emergency_button_container);
        mEmergencyModeButton = (TextView) mRootView.findViewById(R.id.get_started_emergency_button);

        // The emergency label is set once here from its string key, while the other labels are set
        // in applyLocalization.
        mEmergencyModeButton.setText(getStringByKey("LVEmergencyModeButtonTitle"));
        mScrollView = (LockableScrollView) mRootView.findViewById(R.id.get_started_settings_container_view);
        mContactUsScreen = (SupportContactUsView) mScrollView.findViewById(R.id.get_started_contact_us_screen);
        mContactUsPopup = (ContactUsPopup) mRootView.findViewById(R.id.get_started_contact_us_popup);

        mContactUsScreen.hide();

        // The fragment passes itself as the LoginActionsHandler, so the controller can call back
        // into register(), login() and the other handler methods below.
        mLoginController = new LoginController(mApi,
                                               mPrefs,
                                               mContainerActivity,
                                               (ForgotPasswordPopup) mRootView.findViewById(R.id.get_started_forgot_password_popup),
                                               this);
        mEmailConfirmationController =
                new EmailConfirmationControllerOld((EmailConfirmationPopup) mRootView.findViewById(R.id.get_started_email_confirmation_popup));

        mLogInSettingsView.setLoginActionsHandler(this);
        mChooseActionSheet = ((ChooseActionSheet) mRootView.findViewById(R.id.get_started_diabetes_type_choose_action_sheet));
        mLogInSettingsView.setChooseActionSheet(mChooseActionSheet);
        mClearFocusView = ((EditText) mRootView.findViewById(R.id.get_started_cheat_focus_view));

        // Read before branching because two later steps depend on it: with no arguments, a saved
        // email is applied only when no session exists, and at the end the session is restored and
        // submitted.
        boolean interruptedRegistrationSessionExist = RegistrationRestoreUtils.isInterruptedRegistrationSessionExist();
        // A pending URI takes priority over both the arguments and any saved email.
        if (Dario.getUriManager().isPendingUriAvailable()) {
            handlePendingUriAction();
        }
        else {

            Bundle args = getArguments();
            if (args != null) {
                // A missing "get_started_is_registration" key reads as false, which opens the
                // screen in login mode.
                boolean showRegistration = args.getBoolean("get_started_is_registration");


                Log.d(TAG, "get started args exist:show registration?" + showRegistration);
                if (showRegistration) {
                    applyRegistrationInitialState();
                }
                else {
                    // The last persisted email is tried first, and the in-memory email only when
                    // that one is null; applySavedEmailValue returns false only for null.
                    if (!applySavedEmailValue(mPrefs.getLastUserMail())) {
                        applySavedEmailValue(mApp.getNotPersistedUserEmail());
                    }

                    updateTitleForced(false);
                }
            }
            else {
                // Without arguments, the screen opens in login mode only if no interrupted session
                // exists and one of the two saved emails is non-null. The || short-circuits, so
                // the second email is not applied when the first succeeds.
                if (!interruptedRegistrationSessionExist &&
                        (applySavedEmailValue(mPrefs.getLastUserMail()) || applySavedEmailValue(mApp.getNotPersistedUserEmail()))) {
                    updateTitleForced(false);
                }
                else {
                    applyRegistrationInitialState();
                }
            }

        }

        initListeners();
        mLoginController.initMonitor();

        // The restored fields go through register(), which submits them only if they pass
        // validation.
        if (interruptedRegistrationSessionExist) {
            mLogInSettingsView.restoreRegistrationSession();

            register();
        }

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The email-confirmation controller was built around a popup from this view, so it is
        // cleared whenever the view is destroyed.
        mEmailConfirmationController.clear();
    }

    /**
     * Resets the settings view, hides the forgot-password popup and swaps the header back icon to
     * the cancel drawable. When auth info is pending, the settings view is locked to that login
     * and the mode switch is hidden; with null info, only the reset and the icon change happen.
     */
    public void handlePendingUriAction() {
        Log.d("DARIO_URI", "getStarted handlePendingUriAction ");
        reset();
        mContainerActivity.mHeader.setBackButtonResource(R.drawable.action_bar_cancel_edit_button_selector);
        UriAuthInfo pendingAuthInfo = Dario.getUriManager().getPendingAuthInfo();
        if(pendingAuthInfo != null) {
            Log.d("DARIO_URI", "email = " + pendingAuthInfo.getLogin());
            mLogInSettingsView.setUriPendingModeForUser(pendingAuthInfo.getLogin());
            mSwitchModeButton.setVisibility(View.GONE);
        }
    }

    private void reset() {
        mLogInSettingsView.reset();
        mLoginController.hideForgotPasswordPopup();
    }

    /**
     * Registration mode: the forgot-password button becomes INVISIBLE rather than GONE, so it
     * keeps its size. The posted runnable runs after layout, when getHeight() returns the measured
     * value, and shifts contact-us up by that much. For example, a 48 px button gives translationY
     * -48, the same offset onStateSwitch(true) animates to.
     */
    private void applyRegistrationInitialState() {
        mLogInSettingsView.setRegistrationInitialState();
        mDoneButton.setInitialState(true);
        mForgotPasswordButton.setVisibility(View.INVISIBLE);
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                int forgotPasswordButtonHeight = mForgotPasswordButton.getHeight();
                int translationY = -forgotPasswordButtonHeight;
                mContactUsScreen.setTranslationY(translationY);
            }
        });

        updateTitleForced(true);
    }

    private void initListeners() {
        // The first listener (register) runs while the button is in its true state and the second
        // (login) while it is false.
        mDoneButton.setClickListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarioUtils.hideKeyboardClearFocus(mContainerActivity);
                register();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarioUtils.hideKeyboardClearFocus(mContainerActivity);
                login();
            }
        });

        mForgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleForgotPasswordButtonClick();
            }
        });

        mEmergencyModeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleEmergencyModeButtonClick();
            }
        });

        mLogInSettingsView.setOnTermsAndConditionsLinkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarioUtils.hideKeyboardClearFocus(mContainerActivity);
                swapToTermsAndConditionsFragment();
            }
        });

        // Whenever the contact-us content opens or closes, the emergency button is shown in login
        // mode. The scroll is posted so that it runs after the content's layout change: it goes to
        // the bottom when the content opens and to the top when it closes, and focus moves to the
        // hidden view in both cases.
        mContactUsScreen.setContentVisibilityChangeListener(new SupportContactUsView.ContentVisibilityStateChangeListener() {
            @Override
            public void onVisibilityChange(final boolean isVisible) {
                if (!mLogInSettingsView.isInRegistrationState()) {
                    setEmergencyButtonVisibility(true);
                }
                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        DarioUtils.hideKeyboardClearFocus(mContainerActivity);
                        if (isVisible) {
                            mScrollView.fullScroll(View.FOCUS_DOWN);
                            mClearFocusView.requestFocus();
                        }
                        else {
                            mScrollView.fullScroll(View.FOCUS_UP);
                            mClearFocusView.requestFocus();
                        }
                    }
                });
            }
        });

        initFacebookButtonListener(this);
        initContactUsListeners();
        initOutsideTouchListener();
    }

    /**
     * finish() only schedules the end of the activity, so getActivity() can still start
     * TabDarioActivity afterwards. The flags reuse an instance already in the task, and the extra
     * tells it to open in emergency mode.
     */
    private void handleEmergencyModeButtonClick() {
        getActivity().finish();
        Intent intent = new Intent(getActivity(), TabDarioActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("is_emergency_mode", true);
        getActivity().startActivity(intent);
    }

    /**
     * The fragment is passed so the controller can start the Facebook flow from it; results
     * delivered to onActivityResult are forwarded to the same controller.
     */
    private void initFacebookButtonListener(final Fragment callerfragment) {
        mConnectWithFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mLoginController.handleConnectWithFacebook(callerfragment,
                        mLogInSettingsView.getNameInfo(),
                        mLogInSettingsView.getPhone(),
                        mLogInSettingsView.getDiabetesTypeKey(),
                        new LoginController.FacebookLoginHandler() {
                            @Override
                            public void onSuccess(String email) {
                                // On success, the email returned by Facebook fills the email
                                // field.
                                mLogInSettingsView.setEmail(email);
                            }

                            @Override
                            public void onError() {
                                DarioUtils.logE("");

                                if (!mLogInSettingsView.isInRegistrationState()) {
                                    setEmergencyButtonVisibility(true);
                                }

                            }

                        }
                );

                // In login mode the emergency button appears 1000 ms after the click, whatever the
                // outcome. The Handler is created on the UI thread inside the click callback, so
                // the runnable also runs there.
                if (!mLogInSettingsView.isInRegistrationState()) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setEmergencyButtonVisibility(true);
                        }
                    }, 1000);

                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DarioUtils.log("onActivityResult result");
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so that the controller can finish flows it launched, such as Facebook sign-in.
        mLoginController.onActivityResult(requestCode, resultCode, data);
    }

    private void setEmergencyButtonVisibility(boolean visibility) {
        // Hiding uses GONE, so the container also gives up its layout space; the change animates
        // over 300 ms with no delay.
        DarioAnimationUtils.changeViewVisibilityState(mEmergencyModeContainer, visibility ? View.VISIBLE : View.GONE, 300, 0);
    }

    private void initContactUsListeners() {
        mContactUsScreen.setPhoneClickListener(new SupportContactUsView.ContactClickListener() {
            @Override
            public void onClick(String phone) {
                DarioUtils.startCall(mContainerActivity, phone);
            }
        });

        mContactUsScreen.setEmailClickListener(new SupportContactUsView.ContactClickListener() {
            @Override
            public void onClick(String email) {
                DarioUtils.sendSupportEmail(mContainerActivity);

            }
        });

        // The USA contact option shows the emergency button and refreshes the popup's info before
        // showing it.
        mContactUsScreen.setContactUsUsaClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEmergencyButtonVisibility(true);

                mContactUsPopup.updateInfo(mContainerActivity);
                mContactUsPopup.show();

            }
        });

    }

    /**
     * Listens to every touch inside the scroll view, so a tap anywhere hides the keyboard while a
     * scroll drag leaves it open.
     */
    private void initOutsideTouchListener() {
        mScrollView.setAllTouchListener(new LinearLayoutWithAllTouchListener.AllTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                //-- on down request closing the keyboard on up
                if (action == MotionEvent.ACTION_DOWN) {
                    mShouldCloseSoftKeyboard = true;

                }
                //-- if move then prevent to cancel click
                else if (action == MotionEvent.ACTION_MOVE) {
                    mShouldCloseSoftKeyboard = false;

                }
                else if (mShouldCloseSoftKeyboard) {
                    // Other actions, such as ACTION_CANCEL, change nothing, and the flag stays as
                    // it was.
                    if (action == MotionEvent.ACTION_UP) {
                        DarioUtils.hideKeyboardClearFocus(mContainerActivity);
                        mClearFocusView.requestFocus();
                    }
                }
            }
        });
    }

    /**
     * The emergency button is shown before the network check, so it appears even when offline.
     * Offline, an alert replaces the popup; online, the currently entered email is passed to the
     * popup.
     */
    private void handleForgotPasswordButtonClick() {
        setEmergencyButtonVisibility(true);
        if (NetworkUtils.isNetworkAvailable()) {
            String mail = mLogInSettingsView.getEmail();
            mLoginController.showForgotPasswordPopup(mail);
        }
        else {
            mContainerActivity.showAlert(
                    1, getStringByKey("TAFAlertViewNotConnectedTitle"),
                    getStringByKey("TAFAlertViewNotConnectedMessage"));
        }
    }

    /**
     * The terms fragment is added on top and this fragment is only hidden, not removed, so its
     * entered fields survive the return. commitAllowingStateLoss lets the transaction go through
     * even after the activity's state has been saved. The tag is recorded on the activity.
     */
    private void swapToTermsAndConditionsFragment() {
        mContainerActivity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.tab_right_to_left_in_animation, R.anim.tab_right_to_left_out_animation)
                .hide(this)
                .add(R.id.registration_page_container, new TermsOfUseFragmentGetStarted(), TermsOfUseFragmentGetStarted.TAG)
                .commitAllowingStateLoss();
        mContainerActivity.setCurrentFragmentTag(TermsOfUseFragmentGetStarted.TAG);
    }

    /**
     * true means registration. With duration D read from resources, registration hides the
     * emergency button, slides contact-us up by the forgot-button height and fades that button out
     * over D/3 at once. Login slides contact-us back to 0 and fades the button in over D/3 after a
     * 2D/3 delay, so both end together: D=300 gives a 200 ms delay and a 100 ms fade.
     */
    @Override
    public void onStateSwitch(boolean state) {
        int animationDuration = getResources().getInteger(R.integer.get_started_collapse_item_animation_duration);
        int endY = 0;
        int visibilityDelay = 0;

        if (state) {
            setEmergencyButtonVisibility(false);
            endY = -mForgotPasswordButton.getHeight();
        }
        else {
            // Computed in float and then truncated, so D=400 gives 266 ms.
            visibilityDelay = (int) ((animationDuration * 2.0f) / 3);
        }
        updateTitleForced(state);
        if (!state) {
            // Login mode has fewer fields, so a scrolled view is brought back to the top before
            // the layout shrinks.
            if (mScrollView.getScrollY() > 0) {
                mScrollView.fullScroll(View.FOCUS_UP);
            }
        }
        // The settings view and the done button switch together, so the done button's active
        // listener always matches the visible form.
        mLogInSettingsView.setState(state);
        mDoneButton.setState(state);
        DarioAnimationUtils.createTranslateYAnimator(mContactUsScreen, endY, animationDuration).start();
        DarioAnimationUtils.changeViewVisibilityState(mForgotPasswordButton, state ? View.INVISIBLE : View.VISIBLE, animationDuration / 3, visibilityDelay);
    }

    @Override
    protected void updateFragmentState() {
        super.updateFragmentState();
        // The header back button leaves registration for the welcome activity.
        mContainerActivity.mHeader.initBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContainerActivity.swapToWelcomeActivity();
            }
        });
    }


    /**
     * Only null counts as absent; any other string is applied and reported as success.
     */
    private boolean applySavedEmailValue(String savedEmail) {
        if (savedEmail != null) {
            mLogInSettingsView.setEmail(savedEmail);
            return true;
        }
        return false;
    }

    @Override
    public void applyLocalization(DarioResources resources, ApplyLocalizationReason reason) {
        mConnectWithFacebookButton.setText(resources.getString("LVFacebookTitle"));
        mDoneButton.setTexts(resources.getString("LVSignUpButtonTitle"), resources.getString("LVLoginButtonTitle"));
        mForgotPasswordButton.setText(StringUtils.getUnderlignedString(resources.getString("LVCForgotPassLabel")));

        mLogInSettingsView.updateLabels(resources);
        // contact us
        DarioUtils.applyContactUsLocalization(mContactUsScreen, resources);
    }

    /**
     * Re-applies the title for the current mode and does nothing until the first title has been
     * set.
     */
    public void updateTitleForced() {
        if (mIsRegisterHeaderMode != null) {
            mContainerActivity.mHeader.setTitle(getStringByKey(mIsRegisterHeaderMode ? "SUCSignUpTitle" : "SUCLoginTitle"));

        }
    }

    /**
     * Updates the header only on the first call or when the mode changes, and records the new
     * mode; true selects sign-up.
     */
    private void updateTitleForced(boolean force) {
        if (mIsRegisterHeaderMode == null || mIsRegisterHeaderMode != force) {
            mIsRegisterHeaderMode = force;
            mContainerActivity.mHeader.setTitle(getStringByKey(force ? "SUCSignUpTitle" : "SUCLoginTitle"));

        }
    }

    /**
     * Closes at most one overlay per call, checked in this order: forgot-password popup, email
     * confirmation, action sheet, then contact-us popup. Returns whether anything was closed.
     */
    public boolean hidePopup() {
        boolean needRedraw = false;
        if (mLoginController.isPopupShown()) {
            mLoginController.hideForgotPasswordPopup();
            needRedraw = true;
        }
        else if (mEmailConfirmationController.isPopupShown()) {
            mEmailConfirmationController.hidePopup();
            // Closing the email-confirmation popup is also broadcast as a registration failure of
            // type HIDE_POPUP.
            DarioEventBus.getInstance().post(new RegistrationFailedEvent(RegistrationFailedEvent.ERROR_TYPE.HIDE_POPUP));
            needRedraw = true;
        }
        else if (mChooseActionSheet != null && mChooseActionSheet.isActionSheetShown()) {
            mChooseActionSheet.hide();
            needRedraw = true;
        }
        else if (mContactUsPopup != null && mContactUsPopup.isVisible()) {
            mContactUsPopup.hide();
            needRedraw = true;
        }
        return needRedraw;
    }

    @Override
    public void register() {
        // Nothing is submitted unless areRegistrationDetailsValid accepts the entered fields.
        if (mLoginController.areRegistrationDetailsValid(mLogInSettingsView.getEmail(),
                mLogInSettingsView.getPassword(), mLogInSettingsView.getConfirmPassword(),
                mLogInSettingsView.getNameInfo(), mLogInSettingsView.getPhone(), mLogInSettingsView.getRegion(),
                mLogInSettingsView.getDiabetesTypeKey())) {
            mLoginController.registerNewUser(mLogInSettingsView.getEmail(), mLogInSettingsView.getPassword(), mLogInSettingsView.getConfirmPassword(),
                    mLogInSettingsView.getNameInfo(), mLogInSettingsView.getPhone(), mLogInSettingsView.getDiabetesTypeKey());
        }
    }

    @Override
    public void login() {
        mLoginController.login(mLogInSettingsView.getEmail(), mLogInSettingsView.getPassword());
    }

    @Override
    public void onRegistrationInfoUpdate(boolean emailValid) {
        // Outside registration state the done button is always enabled; in registration state it
        // needs a valid email.
        mDoneButton.setEnabled(emailValid || (!mLogInSettingsView.isRegistrationState()));
    }

    @Override
    public void changeMode(boolean visible) {
        setEmergencyButtonVisibility(visible);
    }
}
