/*
 * Launch screen that reads a WelcomeState built in onCreate and chooses one of three routes: a URI
 * launch, resuming an interrupted registration, or the default splash and welcome slides leading
 * to the login or main screen. The splash view drives the transitions: showSplash sets a Runnable
 * that runs when its animation ends, and on a cold start it also loads resources into mRes. The
 * dynamic state control pushes slide models through onUpdate, which only applies them while the
 * content view is visible. A download observer toggles the splash loading indicator, and onDestroy
 * detaches the listener and observers.
 */
package com.cynevia.darioandroid.welcome;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.cylavio.pedometer.PedoControl;
import com.cynevia.darioandroid.BasePermissionsActivity;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.community.facebook.FacebookController;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.fragments.navigation.eventBusEvents.OnNavigatingToScreenEvent;
import com.cynevia.darioandroid.fragments.registration.LoginActivity;
import com.cynevia.darioandroid.fragments.settings.fitness.sync.FitnessAppSyncHelper;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.popups.InfoAlertPopup;
import com.cynevia.darioandroid.popups.controller.InfoPopupProvider;
import com.cynevia.darioandroid.push.PushNotificationManager;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.uri.DarioUri;
import com.cynevia.darioandroid.uri.utils.UriParser;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.UpdateListener;
import com.cynevia.darioandroid.welcome.slides.control.WelcomeDynamicStateControl;
import com.cynevia.darioandroid.welcome.slides.control.WelcomePageModel;
import com.cynevia.darioandroid.welcome.slides.event.DarioWelcomeDownloadEvent;
import com.cynevia.darioandroid.welcome.slides.views.WelcomeSlidePagerView;
import com.cynevia.darioandroid.welcome.splashviews.SplashAnimationSceneView;
import com.cynevia.darioandroid.whatsnew.WhatsNewHelper;

import java.util.List;

public class WelcomeActivity extends BasePermissionsActivity implements InfoPopupProvider, UpdateListener<List<WelcomePageModel>> {

    /**
     * Also posted as the screen name in the navigation event sent by showSlide.
     */
    public static final String TAG = "WelcomeActivity";
    /**
     * Intent extra read by checkSplashAnimationAttrs; a missing key counts as true.
     */
    public static final String SHOW_SPLASH_ANIMATION_KEY = "show_splash_animation";
    private WelcomeState welcomeState;
    private TextView signUpButton;
    private TextView loginButton;
    private SplashAnimationSceneView splashView;
    private View contentView;
    private WelcomeDynamicStateControl welcomeStateControl;
    private WelcomeSlidePagerView slideView;
    private InfoAlertPopup infoAlertPopup;
    /**
     * Registered in onCreate and removed in onDestroy through removeAllObserversForOwner, since
     * this activity is its owner.
     */
    private DarioNotificationObserver<DarioWelcomeDownloadEvent> downloadObserver = new DarioNotificationObserver<DarioWelcomeDownloadEvent>(this, DarioWelcomeDownloadEvent.class) {
        @Override
        public void onNotify(DarioWelcomeDownloadEvent downloadEvent) {
            Log.d("WelcomeDynamicScreens", "Download event onNotify: " + downloadEvent.isDownloading());
            splashView.setLoadingInProgress(downloadEvent.isDownloading());
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("DARIO_URI", "WelcomeActivity : onNewIntent");
        super.onNewIntent(intent);
        // The existing state is reused, and setIsFromUri is only ever set to true, so once a URI
        // launch is seen the flag stays set.
        checkLaunchUri(intent);
        if (welcomeState.isFromUri()) {
            initializeLaunchFromUri();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("DarioSignUp", "WelcomeActivity onCreate");
        DarioUtils.logI("");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_start_page_welcome_layout);
        welcomeStateControl = Dario.getInstance().getWelcomeDynamicStateControl();
        splashView = (SplashAnimationSceneView) findViewById(R.id.splash_view);

        // Every branch below reads welcomeState, and checkLaunchUri writes to it, so it has to be
        // built before routing.
        initWelcomeState();

        // A URI launch takes priority over restoring a registration, which takes priority over the
        // default flow.
        if (welcomeState.isFromUri()) {
            initializeLaunchFromUri();
        } else if (welcomeState.isRestoreRegistration()) {
            restoreRegistration();
        } else {
            initializeDefault();
        }
        initTrackers();
        Dario.getNotificationManager().registerObserver(downloadObserver);
        PedoControl.startService(this);
    }

    @Override
    protected void onDestroy() {
        Log.d("DarioSignUp", "WelcomeActivity onDestroy");
        super.onDestroy();
        // Detaches this activity so the control stops calling onUpdate on a destroyed screen.
        welcomeStateControl.setPageUpdateListener(null);
        Dario.getNotificationManager().removeAllObserversForOwner(this);
    }

    private void initializeDefault() {
        DarioUtils.log("initializeDefault " + welcomeState.toString());
        // The welcome views are set up before the splash starts so contentView exists, hidden, for
        // the fade-in afterwards.
        if (welcomeState.isShowWelcomeScreen()) {
            initWelcomeScreen();
        }
        if (welcomeState.isShowSplash()) {
            showSplash(() -> {
                if (welcomeState.isShowWelcomeScreen()) {
                    DarioUtils.log("default1");
                    splashView.showWelcomeScreenLogoWithAnimation();
                    // post queues the fade-in behind the current message, so it runs after the
                    // logo animation has been started.
                    splashView.post(() -> {
                        showWelcomeScreenAfterSplashAnimation();
                    });
                } else {
                    DarioUtils.log("default2");
                    // When no welcome screen is shown, the social and fitness users are loaded
                    // before the main screen opens.
                    FacebookController.getInstance().loadUser();
                    FitnessAppSyncHelper.loadRunKeeperUser();
                    startMainActivity();
                }
            });
        } else {
            // Without a splash, the content is shown immediately or the main screen opens
            // directly.
            if (welcomeState.isShowWelcomeScreen()) {
                showWelcomeScreen();
            } else {
                startMainActivity();
            }
        }
    }

    private void restoreRegistration() {
        showSplash(() -> {
            startLoginActivity();
        });
    }

    private void initializeLaunchFromUri() {
        DarioUtils.log("initializeLaunchFromUri");
        // The splash runs only when resources are not yet initialized, in which case its task
        // loads them.
        if (welcomeState.isShowAnimationOnLaunchFromUri()) {
            showSplash(() -> {
                startActivityOnLaunchFromUri();
            });
        } else {
            startActivityOnLaunchFromUri();
        }
    }

    private void startActivityOnLaunchFromUri() {
        // A logged-in user goes to the main screen; otherwise the login screen opens.
        if (welcomeState.isUserExist()) {
            DarioUtils.log("startTabDario activity");
            startMainActivity();
        } else {
            DarioUtils.log("startLogin activity");
            startLoginActivity();
        }
    }

    @Override
    protected void initializeDarioResources() {
        boolean resourcesInitialized = Dario.getInstance().isDarioResourcesInitialized();
        // Leaves mRes unset while resources are not ready; showSplash assigns it later from the
        // splash animation task.
        if (resourcesInitialized) {
            mRes = ((Dario) getApplicationContext()).getDarioResources();
        }
    }


    private void initWelcomeState() {
        welcomeState = new WelcomeState();
        checkLaunchUri(this.getIntent());
        checkSplashAnimationAttrs();
        DarioUtils.log(welcomeState.toString());
    }

    private void checkLaunchUri(Intent intent) {
        Uri launchUri;
        // Push intents carry their URI separately; any other intent supplies its data URI.
        if (PushNotificationManager.isUriFromPush(intent)) {
            launchUri = PushNotificationManager.getUriFromPushIntent(intent);
        } else {
            launchUri = intent.getData();
        }
        if (launchUri != null) {
            DarioUri darioUri = UriParser.parseForced(launchUri);
            if (darioUri != null) {
                // Only URIs that parse are handed to the URI manager, but any non-null URI marks
                // the launch as coming from a URI.
                Dario.getUriManager().handleExternalDarioUri(darioUri);
            }
            welcomeState.setIsFromUri(true);
        }
    }


    private void checkSplashAnimationAttrs() {
        Bundle bundle = getIntent().getExtras();
        boolean isDarioResourcesInitialized = Dario.getInstance().isDarioResourcesInitialized();
        // The splash always shows while resources are uninitialized; otherwise it shows only when
        // extras exist and the flag is not false. With resources ready and no extras the result is
        // false, but extras that lack the key give true.
        welcomeState.setIsShowSplashAttrsValue(!isDarioResourcesInitialized || (bundle != null && bundle.getBoolean(SHOW_SPLASH_ANIMATION_KEY, true)));
    }

    private void initWelcomeScreen() {
        DarioUtils.log("initWelcomeScreen");
        contentView = findViewById(R.id.start_page_layout);
        initSlideView();
        initGetStartedButtons();
        if (welcomeState.isShowSplash()) {
            // Kept invisible during the splash so showWelcomeScreenAfterSplashAnimation can fade
            // it in.
            contentView.setVisibility(View.INVISIBLE);
        } else {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    private void initGetStartedButtons() {
        signUpButton = (TextView) findViewById(R.id.welcome_get_started_sign_up_button);
        loginButton = (TextView) findViewById(R.id.welcome_get_started_login_button);

        signUpButton.setOnClickListener((v) -> {
            Bundle args = new Bundle(1);
            // Both buttons open LoginActivity and differ only in this flag, which tells it whether
            // to start registration.
            args.putBoolean("get_started_is_registration", true);
            startLoginActivity(args);
        });

        loginButton.setOnClickListener((v) -> {
            Bundle args = new Bundle(1);
            args.putBoolean("get_started_is_registration", false);
            startLoginActivity(args);
        });
    }

    private void initSlideView() {
        slideView = (WelcomeSlidePagerView) contentView.findViewById(R.id.welcome_slide_view);
        // From here on, onUpdate may be called whenever the control has new slide models.
        welcomeStateControl.setPageUpdateListener(this);
    }

    private void updateSlideView(List<WelcomePageModel> welcomePageModels) {
        Log.d(TAG, "updateSlideView");
        slideView.setModels(welcomePageModels);
    }

    private void showSplash(final Runnable task) {
        DarioUtils.log("showSplash");
        boolean isDarioResourcesInitialized = Dario.getInstance().isDarioResourcesInitialized();
        if (!isDarioResourcesInitialized) {
            splashView.setSplashAnimtaionTask(() -> {
                // On a cold start, resources are read into mRes by the splash animation task.
                mRes = ((Dario) getApplicationContext()).getDarioResources();
            });
        }
        // The route task runs when the splash animation listener fires.
        splashView.setSplashAnimationListener(task::run);
        splashView.startSplashAnimation();
    }

    private void showWelcomeScreenAfterSplashAnimation() {
        contentView.setVisibility(View.VISIBLE);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        // Content fades from transparent to opaque; the status bar and slides are only shown once
        // the fade ends.
        animation.setDuration(getResources().getInteger(R.integer.welcome_show_content_alpha_duration));
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setAnimationListener(new DarioAnimationUtils.AnimationListenerForLazy() {
            @Override
            public void onAnimationEnd(Animation animation) {
                showStatusBar();
                showSlide();
            }
        });
        contentView.startAnimation(animation);
    }

    private void showWelcomeScreen() {
        DarioUtils.log("");
        splashView.setVisibility(View.GONE);
        showStatusBar();
        contentView.setVisibility(View.VISIBLE);
        showSlide();
    }

    private void showStatusBar() {
        // Leaves fullscreen so the system status bar appears, then hides the layout's status_view.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View statusView = contentView.findViewById(R.id.status_view);
        statusView.setVisibility(View.GONE);
    }

    private void startMainActivity() {
        // The activity finishes before the next screen opens: the what's-new screen after an app
        // update, otherwise the main tabs.
        finish();
        if (WhatsNewHelper.isAppUpdated()) {
            WhatsNewHelper.showAppUpdateWhatsNew(WelcomeActivity.this);
        } else {
            startTabDarioActivity();
        }
    }

    private void startLoginActivity(Bundle argsToLogin) {
        Intent intent = new Intent(this, LoginActivity.class);
        if (argsToLogin != null) {
            intent.putExtras(argsToLogin);
        }
        startActivity(intent);
        finish();
        // The slide-in transition is applied after finish so it replaces the default one.
        overridePendingTransition(R.anim.welcome_screen_right_to_left_in, R.anim.welcome_screen_right_to_left_out);
    }

    private void startLoginActivity() {
        startLoginActivity(null);
    }


    @Override
    public void applyLocalization(DarioResources darioResources, ApplyLocalizationReason applyLocalizationReason) {
        // Null resources are ignored, and the buttons are only set when the welcome screen was
        // built, because only initWelcomeScreen looks them up.
        if (darioResources == null) {
            return;
        }
        if (welcomeState.isShowWelcomeScreen()) {
            signUpButton.setText(darioResources.getString("LVSignUpButtonTitle"));
            loginButton.setText(darioResources.getString("LVLoginButtonTitle"));
        }
    }

    private void initTrackers() {
        FitnessAppSyncHelper.initRunKeeperAccessToken(this);
    }

    private void showSlide() {
        // Fetches the current models, so any update skipped by onUpdate while the content was
        // hidden is picked up here.
        updateSlideView(welcomeStateControl.getWelcomePageModels());
        slideView.startSliding();
        DarioEventBus.getInstance().post(new OnNavigatingToScreenEvent(TAG));
    }

    @Override
    public InfoAlertPopup showAlertPopup(String title, String message, Runnable cancelTask, Runnable goAheadTask) {
        // The popup view is looked up once and then reused for later alerts.
        if (infoAlertPopup == null) {
            infoAlertPopup = (InfoAlertPopup) findViewById(R.id.welcome_activity_info_alert_popup);
        }
        infoAlertPopup.initialize(title, message, cancelTask, goAheadTask);
        infoAlertPopup.show();
        return infoAlertPopup;
    }

    @Override
    public void onUpdate(List<WelcomePageModel> welcomePageModels) {
        // Updates that arrive while the content is hidden are dropped; showSlide reads the latest
        // models once the content becomes visible.
        if (contentView.getVisibility() == View.VISIBLE) {
            updateSlideView(welcomePageModels);
        }
    }
}
