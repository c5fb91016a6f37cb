/*
 * Hosts the registration and login screens in one container and switches between them through
 * fragment transactions. On creation it either silently resumes an interrupted sign-up through
 * LoginController, or adds the sign-up entry page or the get-started page, chosen by a boolean
 * extra. Fragments drive navigation through OnPagingRequestedListener, and
 * EmailConfirmationViewInitializer brings up the verification page. Back presses first go to the
 * visible fragment, then to the get-started popup, and then to handleSignUpBackPress. That method
 * unwinds the terms page, the back stack, or returns to WelcomeActivity. mTag survives recreation
 * through the saved state, and hiddenFragment links the terms page to the page it covered.
 */
package com.cynevia.darioandroid.fragments.registration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.cynevia.darioandroid.BasePermissionsActivity;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.communication.DarioHttpApi;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.fragments.registration.getstarted.GetStartedFragment;
import com.cynevia.darioandroid.fragments.registration.getstarted.TermsOfUseFragmentGetStarted;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.LoginController;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.data.LoginData;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.email.EmailConfirmationController;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.email.ILoginDataHolder;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.email.RegisterInfo;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.email.tool.EmailConfirmationViewInitializer;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.views.EmergencyMode;
import com.cynevia.darioandroid.fragments.registration.signup.BaseSignUpFragment;
import com.cynevia.darioandroid.fragments.registration.signup.SignUpDetailsFragment;
import com.cynevia.darioandroid.fragments.registration.signup.SignUpEntryFragment;
import com.cynevia.darioandroid.fragments.registration.signup.SignUpTermsOfUseFragment;
import com.cynevia.darioandroid.fragments.registration.signup.SignUpVerificationFragment;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.slidingpane.notifications.BackHeaderView;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.NameInfo;
import com.cynevia.darioandroid.welcome.WelcomeActivity;

public class LoginActivity extends BasePermissionsActivity implements OnPagingRequestedListener, EmailConfirmationViewInitializer {

    /**
     * Bundle key under which onSaveInstanceState stores mTag so that onCreate can restore it after
     * recreation.
     */
    private static final String CURRENT_FRAGMENT_TAG_KEY = "LoginActivity_current_fragment_tag_info";

    /**
     * Extra that selects the start page in onCreate: true opens SignUpEntryFragment, and false or
     * absent opens GetStartedFragment. When it is absent, an interrupted registration may also be
     * resumed.
     */
    public static final String GET_STARTED_REGISTRATION_STATE_KEY = "get_started_is_registration";
    public static final String TAG = "DarioSignUp";

    /**
     * Page hidden (not removed) while the sign-up terms page is shown on top of it, so its entered
     * state survives; handleSignUpBackPress shows it again and resets this to null.
     */
    private Fragment hiddenFragment;

    /**
     * Extras of the launching or latest intent, passed as arguments to the first page and
     * forwarded to the next activity; onNewIntent may set it to null.
     */
    private Bundle mExtras = new Bundle();
    /**
     * Tag of the page currently shown, as reported by the fragments; onNewIntent compares it
     * against the get-started terms page.
     */
    private String mTag;

    public BackHeaderView mHeader;
    private EmailConfirmationController confirmationController;

    private LoginController loginController;

    /**
     * Lazily replaces a null bundle with an empty one, so callers never get null, even after
     * onNewIntent stored a null extras bundle.
     */
    public Bundle getExtras() {
        if (mExtras == null)
            mExtras = new Bundle();
        return mExtras;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces the stored extras with the new intent's; this can be null, which getExtras
        // handles.
        mExtras = intent.getExtras();

        Log.d("DARIO_URI", "LoginActivity : onNewIntent");

        // A link that arrives while the get-started terms page is showing makes that page move on
        // to the get-started page, so the pending link can be handled there.
        if (Dario.getUriManager().isPendingUriAvailable() && isCurrentTermsOfUseFragment()) {
            TermsOfUseFragmentGetStarted fragment = (TermsOfUseFragmentGetStarted) getSupportFragmentManager().findFragmentByTag(mTag);

            if (fragment != null)
                fragment.swapToGetStartedFragment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d("DARIO_URI", "LoginActivity onCreate");

        super.onCreate(savedInstanceState);
        // Restores the current page tag before anything reads it, since the fragment manager
        // brings back the pages themselves.
        if (savedInstanceState != null) {
            setCurrentFragmentTag(savedInstanceState.getString(CURRENT_FRAGMENT_TAG_KEY));
        }

        mExtras = getIntent().getExtras();
        if (mExtras == null) {
            mExtras = new Bundle();
        }

        // A window feature must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.login_activity_layout);

        mHeader = (BackHeaderView) findViewById(R.id.login_header_view);

        // The login controller gets an emergency-mode callback that does nothing, so mode changes
        // are ignored on these screens.
        loginController = new LoginController(new DarioHttpApi(Dario.getInstance()), Dario.getInstance().getPreferences(), this, null, new EmergencyMode() {
            @Override
            public void changeMode(final boolean isEnabled) {
            }
        });

        confirmationController = new EmailConfirmationController(this);

        // Resuming an interrupted sign-up is only tried when no start page was requested
        // explicitly. It needs a stored session with a non-empty email and password, and it
        // resends the registration with the stored password as both password and confirmation. The
        // method then returns without adding any page.
        if (!mExtras.containsKey(GET_STARTED_REGISTRATION_STATE_KEY)) {
            Log.d(TAG, "Login onCreate: does not contain <" + GET_STARTED_REGISTRATION_STATE_KEY + ">");
            if (RegistrationRestoreUtils.isInterruptedRegistrationSessionExist()) {
                RegisterInfo registerInfo = RegistrationRestoreUtils.getInterruptedRegistrationSession();
                if (registerInfo != null && RegistrationRestoreUtils.isRegistrationInfoValid(registerInfo)) {
                    Log.d(TAG, "Login onCreate: restore!");
                    loginController.registerNewUser(registerInfo.getEmail(), registerInfo.getPassword(), registerInfo.getPassword(),
                            new NameInfo(registerInfo.getName(), registerInfo.getLastName()), registerInfo.getPhone(), null);
                    return;
                }
            }
        }

        Fragment fragmentToShow;
        String fragmentTag;

        boolean isRegistration = mExtras.getBoolean(GET_STARTED_REGISTRATION_STATE_KEY, false);
        Log.d(TAG, "Login onCreate: isRegistration = " + isRegistration);
        if (isRegistration) {
            fragmentToShow = new SignUpEntryFragment();
            fragmentTag = SignUpEntryFragment.TAG;
            // The sign-up header is set even when the activity is recreated, because the header
            // view is rebuilt with the layout while the pages are not.
            initSignUpHeader();
        } else {
            fragmentToShow = new GetStartedFragment();
            fragmentTag = GetStartedFragment.TAG;
        }

        // After recreation the fragment manager restores the pages itself.
        if (savedInstanceState != null) {
            return;
        }

        fragmentToShow.setArguments(mExtras);
        // The first page is the primary navigation fragment, and it is not put on the back stack,
        // so a back press with an empty stack leaves for WelcomeActivity.
        mFm.beginTransaction()
                .add(
                        R.id.registration_page_container,
                        fragmentToShow,
                        fragmentTag
                )
                .setPrimaryNavigationFragment(fragmentToShow)
                .setCustomAnimations(R.anim.tab_right_to_left_in_animation,
                        R.anim.tab_right_to_left_out_animation)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the confirmation controller, which was created with this activity and handed to
        // verification pages as their event handler.
        confirmationController.clear();
    }

    /**
     * Sets the sign-up title and routes the header's back button through the same logic as a
     * hardware back press that no page consumed.
     */
    private void initSignUpHeader() {
        mHeader.setTitle(Dario.getRes().getString("SUCSignUpTitle"));
        mHeader.initBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSignUpBackPress();
            }
        });
    }

    /**
     * Unwinds one navigation step. The terms page is not on the back stack, so it is detected by
     * tag and removed by hand. If no covered page was recorded, for example after recreation
     * cleared hiddenFragment, a fresh entry page replaces everything. Otherwise one back-stack
     * entry is popped, and an empty stack leaves the flow.
     */
    private void handleSignUpBackPress() {
        Fragment termsOfUseFragmentSignUp = mFm.findFragmentByTag(SignUpTermsOfUseFragment.TAG);
        if (termsOfUseFragmentSignUp != null) {
            Log.d(TAG, "handleSignUpBackPress: termsOfUseIsShown");
            if (hiddenFragment != null) {
                mFm.beginTransaction()
                        .remove(termsOfUseFragmentSignUp)
                        .setCustomAnimations(R.anim.tab_left_to_right_in_animation,
                                R.anim.tab_left_to_right_out_animation)
                        .show(hiddenFragment)
                        .commitAllowingStateLoss();
                hiddenFragment = null;
            } else {
                mFm.beginTransaction()
                        .replace(R.id.registration_page_container, new SignUpEntryFragment(), TAG)
                        .commitAllowingStateLoss();
            }
            mHeader.setTitle(Dario.getRes().getString("SUCSignUpTitle"));
        } else {
            int count = mFm.getBackStackEntryCount();
            Log.d(TAG, "handleSignUpBackPress: backStack count = " + count);
            if (count > 0) {
                // Pops synchronously, so the container already shows the previous page when this
                // returns.
                mFm.popBackStackImmediate();
            } else {
                swapToWelcomeActivity();
            }
        }
    }

    /**
     * Gives each handler in turn a chance to consume the press: first a sign-up page, then the
     * visible get-started page closing its popup. Only if neither does so does it fall back to
     * handleSignUpBackPress.
     */
    @Override
    public void onBackPressed() {
        Fragment contentFragment = mFm.findFragmentById(R.id.registration_page_container);
        Log.d(TAG, "onBackPressed " + (contentFragment == null ? "null" : contentFragment.getClass().getSimpleName()));
        if (contentFragment instanceof BaseSignUpFragment) {
            if (((BaseSignUpFragment) contentFragment).handleBackPressEvent()) {
                Log.d(TAG, "onBackPressed: fragment handled");
                return;
            }
        }
        if (contentFragment instanceof GetStartedFragment) {
            if (contentFragment.isVisible()) {
                GetStartedFragment getStartedFragment = (GetStartedFragment) contentFragment;
                if (getStartedFragment.hidePopup()) {
                    Log.d(TAG, "onBackPressed: getStarted hide popup");
                    return;
                }
            }
        }
        handleSignUpBackPress();
    }

    @Override
    public void swapToWelcomeActivity() {
        Log.d(TAG, "swapToWelcomeActivity");
        // Leaving registration drops both the pending link and the stored interrupted session, so
        // the next launch of this screen neither resumes nor replays them.
        Dario.getUriManager().clearPendingDarioUriAction();
        RegistrationRestoreUtils.setInterruptedRegistrationSession(null);
        Intent i = new Intent(this, WelcomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing WelcomeActivity in the task and closes the
        // activities above it, instead of stacking a new copy.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("show_splash_animation", false);
        startActivity(i);
        finish();
        // Called after finish so that the exit uses the welcome screen's left-to-right animation
        // rather than the default one.
        overridePendingTransition(R.anim.welcome_screen_left_to_right_in, R.anim.welcome_screen_left_to_right_out);
    }

    private boolean isCurrentTermsOfUseFragment() {
        return TermsOfUseFragmentGetStarted.TAG.equals(mTag);
    }

    public void setCurrentFragmentTag(String tag) {
        mTag = tag;
    }

    @Override
    protected void editStartTabDarioActivityIntent(Intent intent) {
        Bundle extras = getExtras();
        if (extras != null)
            intent.putExtras(extras);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        outState.putString(CURRENT_FRAGMENT_TAG_KEY, mTag);
        super.onSaveInstanceState(outState);
    }

    /**
     * Carries the email and password from the entry page to the details page as arguments. The
     * four animations also cover the reverse slide when the entry is popped. The back-stack name
     * comes from ScreenSwitchController for the fragment class.
     */
    @Override
    public void goToSignUpDetailsPage(String email, String password) {
        SignUpDetailsFragment nextFragment = new SignUpDetailsFragment();

        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        bundle.putString("password", password);
        nextFragment.setArguments(bundle);

        mFm.beginTransaction()
                .setCustomAnimations(R.anim.tab_right_to_left_in_animation,
                        R.anim.tab_right_to_left_out_animation,
                        R.anim.tab_left_to_right_in_animation,
                        R.anim.tab_left_to_right_out_animation)
                .replace(R.id.registration_page_container, nextFragment, TAG)
                .addToBackStack(ScreenSwitchController.getFragmentTag(nextFragment.getClass()))
                .commitAllowingStateLoss();
        initSignUpHeader();
    }

    @Override
    public void goToTermsAndConditionsFragment(Fragment hiddenFragment) {
        this.hiddenFragment = hiddenFragment;
        mHeader.setTitle(mRes.getString("DarioMenuItemTitleTermsOfUse"));
        mFm.beginTransaction()
                .setCustomAnimations(R.anim.tab_right_to_left_in_animation,
                        R.anim.tab_right_to_left_out_animation)
                .hide(hiddenFragment)
                .add(R.id.registration_page_container, new SignUpTermsOfUseFragment(), SignUpTermsOfUseFragment.TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void show(ILoginDataHolder loginData) {
        showConfirmationScreen(loginData);
    }

    @Override
    public void hide() {
    }

    /**
     * Shows at most one verification page: if one is already found by tag, the call does nothing.
     * The page reports its events to confirmationController. With a non-empty back stack it is
     * pushed so back returns to the previous page; with an empty stack it replaces the container
     * without an entry, and only the sign-up header is set.
     */
    public void showConfirmationScreen(ILoginDataHolder loginData) {
        Fragment confirmationFragment = mFm.findFragmentByTag(SignUpVerificationFragment.TAG);
        Log.d(TAG, "showConfirmationScreen " + (confirmationFragment == null ? "null" : confirmationFragment.getClass().getSimpleName()));
        if (confirmationFragment instanceof SignUpVerificationFragment) {
            // it is already opened
            return;
        }

        SignUpVerificationFragment verificationFragment = SignUpVerificationFragment.newInstance(loginData);
        verificationFragment.setEventsHandler(confirmationController);

        int stackCount = mFm.getBackStackEntryCount();
        FragmentTransaction transaction = mFm.beginTransaction().replace(R.id.registration_page_container, verificationFragment, SignUpVerificationFragment.TAG);
        if (stackCount > 0) {
            transaction.setCustomAnimations(R.anim.tab_right_to_left_in_animation,
                            R.anim.tab_right_to_left_out_animation,
                            R.anim.tab_left_to_right_in_animation,
                            R.anim.tab_left_to_right_out_animation)
                    .addToBackStack(SignUpVerificationFragment.TAG);
        } else {
            initSignUpHeader();
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public BackHeaderView getHeaderView() {
        return mHeader;
    }

    @Override
    public void applyLocalization(DarioResources res, ApplyLocalizationReason reason) {
    }

    @Override
    public LoginController getLoginController() {
        return loginController;
    }

    @Override
    public void goToCreateAccount(LoginData data) {
        Log.d(TAG, "goToCreateAccount");
        loginController.registerNewUser(data.email(), data.password(),
                data.password(), DarioUtils.getNameInfo(data.name()), data.phoneNumber(), data.diabetesType());
    }
}
