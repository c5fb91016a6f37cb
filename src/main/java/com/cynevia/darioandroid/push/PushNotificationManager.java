/*
 * Connects the app to the Marketing Cloud push SDK and keeps the SDK's contact key and attributes
 * in step with the logged-in user. configure checks three credential strings and starts the SDK
 * with this object as initialization listener. complete then records success, tells the caller,
 * starts watching for new glucometer measurements and sends any pending subscriber. The subscriber
 * arrives through setSubscriber or a login event on the event bus, and is sent only once both it
 * and a usable initialization exist, so either may come first. New glucometer readings trigger a
 * statistics fetch whose key/value results become SDK attributes, and static helpers read push
 * intents and route incoming remote messages.
 */
package com.cynevia.darioandroid.push;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.RemoteMessage;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.fragments.chat.twillio.TwilioPushNotificationHandler;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.EventBusEvents.EventLoginSuccessful;
import com.cynevia.darioandroid.notifications.DarioNotification;
import com.cynevia.darioandroid.notifications.DarioNotificationManager;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.db.DarioNotificationDbNewMeasurement;
import com.cynevia.darioandroid.push.statistics.IFetchMeasurementStatisticsForPushServiceUseCase;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.welcome.WelcomeActivity;
import com.salesforce.marketingcloud.InitializationStatus;
import com.salesforce.marketingcloud.MCLogListener;
import com.salesforce.marketingcloud.MarketingCloudConfig;
import com.salesforce.marketingcloud.MarketingCloudSdk;
import com.salesforce.marketingcloud.registration.Attribute;
import com.salesforce.marketingcloud.registration.Registration;
import com.salesforce.marketingcloud.registration.RegistrationManager;
import com.squareup.otto.Subscribe;

import java.util.Map;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

public final class PushNotificationManager implements IPushNotificationManager, MCLogListener, MarketingCloudSdk.InitializationListener, RegistrationManager.RegistrationEventListener {

    /**
     * Extras key whose presence marks an intent as coming from a push; getUriFromPushIntent parses
     * its value as a Uri.
     */
    public static final String URI_PUSH_KEY = "_od";
    private final DarioResources mDarioRes;
    /**
     * Starts as the no-op listener; configure replaces it only when given a non-null one, so a
     * later configure(null) keeps the previous listener.
     */
    @Nullable
    private OnPushConfigurationResultListener mOnPushConfigurationResultListener;
    private final DarioPreferences mPrefs;
    /**
     * Contact key to send to the SDK; null until setSubscriber runs, and non-empty once set.
     */
    private String mSubscriber;
    private final Application mApplication;
    /**
     * Set only by complete; gates both the subscriber update and the measurement-driven attribute
     * upload.
     */
    private boolean mConfigurationWasSuccessful = false;
    private final DarioNotificationManager mDarioNotificationManager;
    private final IFetchMeasurementStatisticsForPushServiceUseCase mFetchMeasurementStatisticsUseCaseImpl;
    /**
     * Registered with the notification manager only after a usable initialization; it reacts
     * solely to measurements flagged as coming from a glucometer.
     */
    private final DarioNotificationObserver mNewGmMeasurementObserver = new DarioNotificationObserver(this,
            DarioNotificationDbNewMeasurement.class) {
        @Override
        public void onNotify(DarioNotification darioNotification) {
            if (darioNotification instanceof DarioNotificationDbNewMeasurement)
                if (((DarioNotificationDbNewMeasurement) darioNotification).fromGlucometer) {
                    handleNewGmMeasurementEventRegisteredInDb();
                }
        }
    };

    PushNotificationManager(@NonNull Application application, @NonNull DarioResources res, DarioNotificationManager dm, IFetchMeasurementStatisticsForPushServiceUseCase fetchMeasurementStatisticsUseCase, DarioPreferences prefs) {
        // Only application and res are checked; the other dependencies are stored as given.
        if (res == null || application == null)
            throw new IllegalArgumentException("");

        // Field initializers have already run, so the no-op listener exists here and the listener
        // field never starts out null.
        setEmptyListener();

        this.mApplication = application;
        mDarioRes = res;
        mPrefs = prefs;

        // Registering lets loginEventFromEventBus receive EventLoginSuccessful posts for the
        // lifetime of this object.
        DarioEventBus.getInstance().register(this);
        mFetchMeasurementStatisticsUseCaseImpl = fetchMeasurementStatisticsUseCase;
        mDarioNotificationManager = dm;
    }

    @Override
    public void configure(@Nullable OnPushConfigurationResultListener onPushConfigurationResultListener) {
        if (onPushConfigurationResultListener != null)
            this.mOnPushConfigurationResultListener = onPushConfigurationResultListener;

        // If any of the three credential strings is null or empty, configuration fails before the
        // SDK is touched, and complete is then never called.
        if (areTheCredentialsEmptyOrNull()) {
            DarioUtils.logE("Problems with the push credentials ");
            if (mOnPushConfigurationResultListener != null)
                mOnPushConfigurationResultListener.onConfigurationFailed();
            return;
        }

        // Log.ERROR is 6 and Log.DEBUG is 3, so at this level the detailed logging in
        // onRegistrationReceived is skipped.
        MarketingCloudSdk.setLogLevel(Log.ERROR);

        // Passing this as initialization listener makes the SDK report back through complete; both
        // the notification and open-direct targets lead to WelcomeActivity.
        MarketingCloudSdk.init(mApplication, MarketingCloudConfig.builder()
                .setApplicationId(mDarioRes.getString(R.string.push_et_app_id))
                .setAccessToken(mDarioRes.getString(R.string.push_et_token_id))
                .setGcmSenderId(mDarioRes.getString(R.string.push_gcm_id))
                .setNotificationSmallIconResId(R.drawable.push_notification_icon)
                .setNotificationChannelName("MarketingCloudSdk Notifications")
                .setOpenDirectRecipient(WelcomeActivity.class)
                .setNotificationRecipient(WelcomeActivity.class)
                .setAnalyticsEnabled(false)
                .setGeofencingEnabled(false)
                .setPiAnalyticsEnabled(false)
                .setCloudPagesEnabled(false)
                .setProximityEnabled(false)
                .build(), PushNotificationManager.this);


        // Once the SDK is ready, registration changes are delivered to onRegistrationReceived.
        MarketingCloudSdk.requestSdk(new MarketingCloudSdk.WhenReadyListener() {
            @Override
            public void ready(@NonNull MarketingCloudSdk sdk) {
                RegistrationManager rm = sdk.getRegistrationManager();

                //subs to events
                rm.registerForRegistrationEvents(PushNotificationManager.this);


            }
        });
    }

    @Override
    public void complete(@NonNull InitializationStatus status) {
        // A usable status includes the degraded case handled below, so success is reported even
        // when part of the SDK's functionality is missing.
        if (status.isUsable()) {
            mConfigurationWasSuccessful = true;
            if (mOnPushConfigurationResultListener != null)
                mOnPushConfigurationResultListener.onConfigurationSucceded();

            mDarioNotificationManager.registerObserver(mNewGmMeasurementObserver);
            // Catches up on a subscriber set before initialization finished, when the readiness
            // check in setSubscriber still failed.
            updateExactMarketWithNewSubscriber();


            // The three checks are exclusive: only the first matching cause is acted on, and only
            // the Play services case shows the user a notification.
            if (status.status() == InitializationStatus.Status.COMPLETED_WITH_DEGRADED_FUNCTIONALITY) {
                if (GoogleApiAvailability.getInstance().isUserResolvableError(status.playServicesStatus())) {
                    // show notification to fix problem
                    DarioUtils.logE("Google play services encountered a recoverable error");
                    GoogleApiAvailability.getInstance().
                            showErrorNotification(Dario.getInstance(),
                                    status.playServicesStatus());

                } else if (status.messagingPermissionError()) {
                    DarioUtils.logE("Permission issue");

                } else if (status.sslProviderEnablementError()) {
                    DarioUtils.logE("ssl error");
                }
            }
        } else {
            // Clearing the flag blocks subscriber and attribute updates until a later usable
            // initialization.
            mConfigurationWasSuccessful = false;
            if (mOnPushConfigurationResultListener != null)
                mOnPushConfigurationResultListener.onConfigurationFailed();
        }
    }

    private boolean areTheCredentialsEmptyOrNull() {
        // True when any of the token, app id or sender id strings is null or empty.
        return !areStringsValid(mDarioRes.getString(R.string.push_et_token_id),
                mDarioRes.getString(R.string.push_et_app_id),
                mDarioRes.getString(R.string.push_gcm_id));

    }


    @Override
    public void setSubscriber(@NonNull @Size(min = 2) String mSubscriberName) {
        // Null or empty names throw here, whereas the login event path skips them.
        if (!areStringsValid(mSubscriberName))
            throw new IllegalArgumentException("mSubscriberName can't be null");

        setmSubscriber(mSubscriberName);
        // Sends the new key at once if the SDK is already usable; otherwise complete sends it
        // later.
        updateExactMarketWithNewSubscriber();
    }

    @Subscribe
    public void loginEventFromEventBus(EventLoginSuccessful sl) {
        // Login data without a valid email leaves the current subscriber unchanged instead of
        // throwing from setSubscriber.
        if (sl.loginData == null)
            return;

        if (areStringsValid(sl.loginData.email()))
            setSubscriber(sl.loginData.email());
    }

    private void handleNewGmMeasurementEventRegisteredInDb() {

        // All three must hold: a logged-in user, a subscriber with a usable SDK, and a first sync
        // recorded as successful in preferences.
        if (Dario.getInstance().getAppComponent().getUserStateManager().isUserLoggedIn()
                && subscriberExistAndSdkReady()
                && mPrefs.getFirstSyncSuccess()) {

            // The fetch is subscribed on a new thread; its map goes to sendKeysToEtAction, and any
            // error goes to errorActionForObservables.
            mFetchMeasurementStatisticsUseCaseImpl
                    .run()
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(sendKeysToEtAction, errorActionForObservables);

        }
    }

    private final Action1<Map<String, String>> sendKeysToEtAction = new Action1<Map<String, String>>() {
        @Override
        public void call(Map<String, String> stringStringMap) {
            // Without an SDK instance the fetched statistics are dropped rather than queued.
            if (MarketingCloudSdk.getInstance() != null) {
                RegistrationManager rm = MarketingCloudSdk.getInstance().getRegistrationManager();
                // All entries go through one editor and a single commit, so a map of three
                // statistics becomes three attributes written together.
                RegistrationManager.Editor rme = rm.edit();
                for (Map.Entry<String, String> entry : stringStringMap.entrySet()) {
                    rme.setAttribute(entry.getKey(), entry.getValue());
                }
                rme.commit();
            }
        }
    };


    /**
     * Supplying an error action keeps a failed fetch from being raised as an unhandled Rx error;
     * the failure is only logged.
     */
    private final Action1<Throwable> errorActionForObservables = e -> DarioUtils.logException("exception in call: ", e);

    private void setmSubscriber(String mSubscriberName) {
        this.mSubscriber = mSubscriberName;
    }

    /**
     * Returns false at the first null or empty string and true otherwise, including when no
     * strings are passed.
     */
    private boolean areStringsValid(@Nullable String... toEvaluate) {
        for (String s : toEvaluate) {
            if (s == null || s.isEmpty())
                return false;
        }
        return true;
    }

    private void updateExactMarketWithNewSubscriber() {
        // Calls made before both a subscriber and a usable initialization exist just return;
        // complete or setSubscriber triggers the update later.
        if (!subscriberExistAndSdkReady())
            return;

        MarketingCloudSdk.requestSdk(new MarketingCloudSdk.WhenReadyListener() {
            @Override
            public void ready(@NonNull MarketingCloudSdk sdk) {
                RegistrationManager regManager = sdk.getRegistrationManager();

                // An unchanged contact key skips the update, so repeated logins of the same user
                // keep their attributes. When one user is followed by another, the old user's
                // attributes are cleared before the new key is committed.
                if (!mSubscriber.equals(regManager.getContactKey())) {
                    // New subscriber key

                    // If we had a previous subscriber key we should clear its
                    // local data
                    removeAllattributes(sdk);

                    regManager.edit().setContactKey(mSubscriber).commit();
                    DarioUtils.logI("new subscriber registered: " + mSubscriber);

                }
            }
        });
    }

    private boolean subscriberExistAndSdkReady() {
        // Checks only for non-null, since setSubscriber already rejects empty names.
        return mSubscriber != null && mConfigurationWasSuccessful;
    }

    @Override
    public void onRegistrationReceived(@NonNull Registration registration) {
        // Logged at error level, so it still appears when the detailed block below is skipped.
        DarioUtils.logE("onRegistrationReceived");


        // Logging available only on debug mode
        if (MarketingCloudSdk.getLogLevel() <= Log.DEBUG) {
            DarioUtils.logI("Marketing Cloud update occurred.");

            DarioUtils.logI("Device ID:" + registration.deviceId());

            DarioUtils.logI("Device Token:" + registration.systemToken());

            DarioUtils.logI("Subscriber key:" + registration.contactKey());

            for (Attribute attribute : registration.attributes()) {
                DarioUtils.logI("Attribute " + attribute.key() +
                        ": [" + attribute.value() + "]");
            }

            DarioUtils.logI("Tags: " + registration.tags());

            DarioUtils.logI("Language: " + registration.locale());

            // The printed time is the moment of logging, not a time taken from the registration.
            DarioUtils.logI(String.format("Last sent: %1$d",
                    System.currentTimeMillis()));
        }


    }

    private void removeAllattributes(MarketingCloudSdk sdk) {
        RegistrationManager rm = sdk.getRegistrationManager();
        Map<String, String> attributes = rm.getAttributes();
        // Clears exactly the keys currently stored, in one commit; with no attributes an empty key
        // array is passed.
        rm.edit().clearAttributes(attributes.keySet().toArray(new String[0])).commit();
    }

    private boolean doesSubscriberExists() {
        // Unlike subscriberExistAndSdkReady, this also treats an empty string as missing.
        return areStringsValid(mSubscriber);
    }

    /**
     * Made for remove possible null values
     */
    private void setEmptyListener() {
        this.mOnPushConfigurationResultListener = mEmptyOnPushConfigurationResultListener;
    }


    // ---------------------------------------
    //  L O G  -  L I S T E N E R
    // ---------------------------------------
    //



    @Override
    public void out(int level, String tag, String message, @Nullable Throwable cause) {
        // ASSERT messages also log the SDK state; the try block catches any failure while reading
        // it, such as getInstance returning null, so that failure is logged instead of propagated.
        switch (level) {
            case Log.ASSERT:
                Log.wtf(tag, message);
                try {
                    Log.v("SDKState Information", MarketingCloudSdk.getInstance().getSdkState().toString());
                } catch (Exception e) {
                    Log.v("ErrorGettingSDKState", e.getMessage());
                }
                break;
            case Log.ERROR:
                Log.e(tag, message);
                break;

            // Levels other than ASSERT and ERROR, including WARN, are logged as verbose.
            default:
                Log.v(tag, message);
                break;
        }

    }
    // ---------------------------------------
    //  L I F E C Y C L E   C A L L B A C K S
    // ---------------------------------------
    //

    private final OnPushConfigurationResultListener mEmptyOnPushConfigurationResultListener = new OnPushConfigurationResultListener() {
        @Override
        public void onConfigurationFailed() {


        }

        @Override
        public void onConfigurationSucceded() {

        }
    };


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Starting any activity cancels every notification this app has posted, push notifications
        // included.
        NotificationManager nm = (NotificationManager) Dario.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null)
            nm.cancelAll();
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public static boolean isUriFromPush(@NonNull Intent intent) {
        // False when the intent carries no extras at all.
        return intent.getExtras() != null && intent.getExtras().containsKey(URI_PUSH_KEY);
    }

    public static Uri getUriFromPushIntent(@NonNull Intent intent) {
        // Call only after isUriFromPush returned true, since this method reads the extras without
        // checking them.
        return Uri.parse(intent.getExtras().getString(URI_PUSH_KEY));
    }

    public static void processNewPush(RemoteMessage mRemoteMessage, Context context) {
        // Only messages that TwilioPushNotificationHandler recognizes are processed; this method
        // ignores all others.
        if (TwilioPushNotificationHandler.isTwilioPush(mRemoteMessage)) {
            TwilioPushNotificationHandler.process(mRemoteMessage, context);
        }
    }


}
