/*
 * Runs the Twilio chat session for the signed-in user through four state objects (logged out,
 * logging in, logged in, error) and publishes every change on a BehaviorSubject. Session events
 * from UserStateHolder attach a membership observer, and each membership model then decides
 * between login and logout by its chat flag. Login first gets the Firebase instance token, then
 * reuses a stored Twilio access token or fetches and saves a new one, then creates an
 * AccessManager and a ChatClient. On success it marks the state logged in, starts the
 * TwilioApiGateway and registers the FCM token. Logout clears the stored token, unregisters FCM,
 * stops the gateway, shuts the client down and cancels notifications, while AccessManager
 * callbacks refresh the token during a session.
 */
package com.cynevia.darioandroid.fragments.chat;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.fragments.chat.twillio.TwilioApiGateway;
import com.cynevia.darioandroid.fragments.chat.twillio.accessToken.IChatLoginManager;
import com.cynevia.darioandroid.fragments.chat.twillio.accessToken.TwilioAccessTokenFetcher;
import com.cynevia.darioandroid.fragments.chat.twillio.accessToken.TwilioTokenStorageManager;
import com.cynevia.darioandroid.membership.MembershipModel;
import com.cynevia.darioandroid.membership.UserMembershipControl;
import com.cynevia.darioandroid.user.activation.UserMetaDataHolder;
import com.cynevia.darioandroid.user.activation.UserStateHolder;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.UpdateListener;
import com.twilio.accessmanager.AccessManager;
import com.twilio.chat.CallbackListener;
import com.twilio.chat.ChatClient;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.NotificationPayload;
import com.twilio.chat.StatusListener;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * Companion twilioApiObjects of {@link TwilioApiGateway}.
 * In charge over twilio chat client creation/validation and logout process.
 */
class ChatClientManager implements IChatLoginManager,
        AccessManager.Listener, AccessManager.TokenUpdateListener, IChatObjectsReady, UpdateListener<MembershipModel> {

    /**
     * Created on the first login and kept from then on, because createAccessManager returns early
     * when one already exists; its later tokens arrive through UPDATE_TOKEN_ACTION.
     */
    private AccessManager mAccessManager;
    /**
     * Set from the Firebase instance token at the start of login or through setFCMToken, and used
     * for both FCM registration and unregistration.
     */
    private String mFcmToken;
    /**
     * Non-null only after ChatClient.create succeeded while logging in, and reset to null by
     * startLogoutProcess; several methods return early while it is null.
     */
    private ChatClient mChatClient;
    private UserMetaDataHolder mUserMetaData;


    /**
     * Null until the session-start event, so login() does nothing before
     * startListeningToUserLoginLogout has delivered true.
     */
    private UserMembershipControl mUserMembership;

    /**
     * Always one of the four state instances below, and assigned only inside setLoginState so that
     * every change is published.
     */
    private LOGGED_STATUS_BASE mLoginState;

    /**
     * Created once and compared by identity; createClient checks mLoginState != mStateInTheProcess
     * to detect a logout during client creation.
     */
    private LOGGED_IN mStateLoggedIn = new LOGGED_IN();
    private LOGGED_OUT mStateLoggedOut = new LOGGED_OUT();
    private ERROR mStateError = new ERROR();
    private IN_THE_PROCESS_OF_LOGGING_IN mStateInTheProcess = new IN_THE_PROCESS_OF_LOGGING_IN();

    /**
     * Holds the latest token fetch so that a logout during login can cancel it and the expiry
     * callbacks can skip starting a second fetch.
     */
    private Subscription fetchingTokenSubscription;
    /**
     * A BehaviorSubject replays the latest state to each new subscriber, so late observers still
     * learn the current state; the constructor seeds it with LOGGED_OUT.
     */
    BehaviorSubject<LOGIN_STATE> notifyOnLoginStateChanges = BehaviorSubject.create();
    private Context context;
    /**
     * Started in onChatObjectsReady and stopped in onChatObjectsRelease.
     */
    private ChannelsUnconsumedMessagesHolder mChannelsUnconsumedMessagesHolder = new ChannelsUnconsumedMessagesHolder();

    /**
     * Injected
     */
    private final TwilioAccessTokenFetcher mTokenFetcher;
    final TwilioTokenStorageManager mTwilioTokenStorageManager;
    private ChatConnectionHandler mTwilioChatConnectionHandler;
    private TwilioApiGateway mTwilioApiGateway;
    private final UserStateHolder mUserStateHolder;

    ChatClientManager(Dario dario, TwilioAccessTokenFetcher tokenFetcher,
                      TwilioTokenStorageManager twilioTokenStorageManager,
                      ChatConnectionHandler twilioChatConnectionHandler,
                      UserStateHolder userStateHolder) {

        mUserStateHolder = userStateHolder;
        // Field initializers run before the constructor body, so the subject and the state objects
        // already exist when this first state is published.
        setLoginState(mStateLoggedOut);

        context = dario;
        mTokenFetcher = tokenFetcher;
        mTwilioChatConnectionHandler = twilioChatConnectionHandler;
        mTwilioTokenStorageManager = twilioTokenStorageManager;
        mTwilioApiGateway = new TwilioApiGateway(this);
    }


    @Override
    public void startListeningToUserLoginLogout() {
        // True attaches this manager to the user's membership control and keeps the metadata;
        // false detaches it, logs out and drops the metadata.
        mUserStateHolder.registerForSessionStateChanges()
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            mUserMembership = mUserStateHolder
                                    .getUserComponent()
                                    .getUserMembershipControl();
                            // From here on, onUpdate decides login or logout on each membership
                            // change.
                            mUserMembership.addObserver(ChatClientManager.this);
                            mUserMetaData = mUserStateHolder.getUserMetaData();
                        } else {
                            if (mUserMembership != null) {
                                mUserMembership.removeObserver(ChatClientManager.this);
                            }
                            // Once mUserMetaData is null, SAVE_TOKEN_ACTION skips saving any token
                            // that arrives after this logout.
                            logout();
                            mUserMetaData = null;
                        }
                    }
                });
    }

    /**
     * On Logging In this state will be changes several times internally.
     * At end of the logging in process state will be one of the following:
     * 1) LOGGED_IN the operation succeeded.
     * 2) ERROR error while logging
     */
    public Observable<LOGIN_STATE> registerForLoginStateChages() {
        return notifyOnLoginStateChanges;
    }

    /**
     * Takes the same path as a membership update, using the model currently held by the membership
     * control.
     */
    public void login() {
        if (mUserMembership == null) return;

        ifchatEnabledLoginElseLogout(mUserMembership.getMembershipModel());
    }


    public void logout() {
        // The current state decides; in LOGGED_OUT this does nothing.
        mLoginState.stateLogout();
    }

    @Override
    public LOGIN_STATE getLoginState() {
        return mLoginState.getLoginState();
    }

    /**
     * Returns null before a login has completed and after logout.
     */
    public ChatClient getChatClient() {
        DarioUtils.logE("" + this);
        return mChatClient;
    }


    @Override
    public void onTokenWillExpire(AccessManager accessManager) {
        DarioUtils.logE("");
        // A fetch that is still running is left alone, so overlapping expiry warnings do not start
        // parallel fetches.
        if (fetchingTokenSubscription == null ||
                fetchingTokenSubscription.isUnsubscribed()) {
            // The new token goes to the AccessManager through UPDATE_TOKEN_ACTION; onTokenUpdated
            // forwards updated tokens to the chat client.
            fetchingTokenSubscription = fetchToken()
                    .subscribe(UPDATE_TOKEN_ACTION, ACTION_WHEN_TOKEN_PROCESS_FAILS);
        }
    }

    @Override
    public void onTokenExpired(AccessManager accessManager) {
        DarioUtils.logE("");
        if (fetchingTokenSubscription == null ||
                fetchingTokenSubscription.isUnsubscribed()) {
            // On failure doOnError publishes LOGGED_OUT, then ACTION_WHEN_TOKEN_PROCESS_FAILS
            // publishes ERROR, so subscribers see both and the final state is ERROR.
            fetchingTokenSubscription = fetchToken()
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            setLoginState(mStateLoggedOut);
                        }
                    })
                    .subscribe(UPDATE_TOKEN_ACTION, ACTION_WHEN_TOKEN_PROCESS_FAILS);
        }
    }

    @Override
    public void onError(AccessManager accessManager, String s) {
        DarioUtils.logE("error getting twilio token");
        // Only the state changes here; the client, gateway and stored token are left as they are.
        setLoginState(mStateLoggedOut);
    }

    @Override
    public void onTokenUpdated(String s) {
        if (mChatClient == null) return;
        // The success callback is empty; a failed update goes to StatusListener's own onError.
        mChatClient.updateToken(s, new StatusListener() {
            @Override
            public void onSuccess() {
            }
        });
    }

    private void setLoginState(LOGGED_STATUS_BASE loginState) {
        // Publishes even when the state does not change, so an ERROR followed by another ERROR
        // reaches subscribers twice.
        DarioUtils.logI("was mLoginState " + mLoginState + " now is: " + loginState);
        mLoginState = loginState;
        notifyOnLoginStateChanges.onNext(mLoginState.getLoginState());
    }

    /**
     * Stores a freshly fetched token under the user's unique identifier so that the next login can
     * reuse it; it does nothing when there is no metadata or the identifier is empty.
     */
    private Action1<String> SAVE_TOKEN_ACTION = new Action1<String>() {
        @Override
        public void call(String token) {
            if (mUserMetaData == null || TextUtils.isEmpty(mUserMetaData.getUserUniqueIdentifier()))
                return;

            mTwilioTokenStorageManager.saveTokenOfUser(
                    token,
                    mUserMetaData.getUserUniqueIdentifier());
        }
    };

    /**
     * Called only from the expiry callbacks, which the AccessManager raises, so mAccessManager
     * exists by then.
     */
    private Action1<String> UPDATE_TOKEN_ACTION = new Action1<String>() {
        @Override
        public void call(String token) {
            mAccessManager.updateToken(token);
        }
    };

    /**
     * Every token-fetch failure ends in ERROR, a state that accepts a new login.
     */
    private Action1<Throwable> ACTION_WHEN_TOKEN_PROCESS_FAILS = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            DarioUtils.logException("token fetch error ", throwable);
            setLoginState(mStateError);
        }
    };

    /**
     * Used when a freshly fetched token fails to create a client; a failed stored token retries
     * instead.
     */
    final Runnable onClientCreationErrorTask = new Runnable() {
        @Override
        public void run() {
            setLoginState(mStateError);
        }
    };

    /**
     * Publishes LOGGED_IN first, then starts the gateway with the new client, then registers the
     * FCM token with it.
     */
    final Runnable onClientCreationSucceededTask = new Runnable() {
        @Override
        public void run() {
            setLoginState(mStateLoggedIn);
            initializeTwilioApiObjects();
            setupFcmToken();
        }
    };

    /**
     * This is the state pattern. LOGGED_OUT and ERROR accept a login, while
     * IN_THE_PROCESS_OF_LOGGING_IN and LOGGED_IN ignore it. Logout acts in
     * every state except LOGGED_OUT.
     */
    private abstract static class LOGGED_STATUS_BASE {
        abstract void stateLogout();

        abstract LOGIN_STATE getLoginState();

        abstract void startStateLogin(UserMetaDataHolder metaData);
    }

    /**
     * A login from here runs the full process in startLoginProcess.
     */
    private class LOGGED_OUT extends LOGGED_STATUS_BASE {

        @Override
        void stateLogout() {
            /** do nothing already logged out**/
        }

        @Override
        LOGIN_STATE getLoginState() {
            return LOGIN_STATE.LOGGED_OUT;
        }

        @Override
        void startStateLogin(UserMetaDataHolder metaData) {
            startLoginProcess(metaData);
        }
    }

    /**
     * A logout during login cancels the pending token fetch, then runs the full logout; a
     * ChatClient.create still pending will later see the changed state and shut its new client
     * down.
     */
    private class IN_THE_PROCESS_OF_LOGGING_IN extends LOGGED_STATUS_BASE {

        @Override
        void stateLogout() {
            cancelAllProcesseces();
            startLogoutProcess();
        }


        @Override
        LOGIN_STATE getLoginState() {
            return LOGIN_STATE.IN_THE_PROCESS_OF_LOGGING_IN;
        }

        @Override
        void startStateLogin(UserMetaDataHolder metaData) {
            /** ignore logging call not ready**/
        }
    }

    class LOGGED_IN extends LOGGED_STATUS_BASE {

        @Override
        void stateLogout() {
            startLogoutProcess();
        }

        @Override
        LOGIN_STATE getLoginState() {
            return LOGIN_STATE.LOGGED_IN;
        }

        @Override
        void startStateLogin(UserMetaDataHolder metaData) {
            /**ignore logging call**/
        }
    }

    /**
     * A login retries the full process; a logout still runs startLogoutProcess to clear the stored
     * token, gateway and any client left from the failed attempt.
     */
    private class ERROR extends LOGGED_STATUS_BASE {

        @Override
        void startStateLogin(UserMetaDataHolder metaData) {
            startLoginProcess(metaData);
        }

        @Override
        LOGIN_STATE getLoginState() {
            return LOGIN_STATE.ERROR;
        }

        @Override
        void stateLogout() {
            /** just in case**/
            startLogoutProcess();
        }
    }

    /**
     * Only Firebase success is listened for; the state moves to IN_THE_PROCESS_OF_LOGGING_IN once
     * the instance token is in hand.
     */
    final void startLoginProcess(final UserMetaDataHolder metaData) {
        FirebaseInstanceId
                .getInstance()
                .getInstanceId()
                .addOnSuccessListener(instanceIdResult -> {
                    mFcmToken = instanceIdResult.getToken();

                    setLoginState(mStateInTheProcess);

                    final String userUniqueIdentifier = metaData.getUserUniqueIdentifier();

                    // When a stored token fails to create a client, the storage is cleaned and
                    // login starts again; doesTokenOfUserExist is then false, so the second pass
                    // fetches a new token.
                    if (mTwilioTokenStorageManager.
                            doesTokenOfUserExist(userUniqueIdentifier)) {

                        initializedTwilioObjects(
                                mTwilioTokenStorageManager
                                        .getTokenOfUser(userUniqueIdentifier),
                                new TwilioClientCreationCompleted(
                                        onClientCreationSucceededTask,
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                mTwilioTokenStorageManager.clean();
                                                startLoginProcess(metaData);
                                            }
                                        }));
                    } else {
                        // A fetched token is saved before the client is created, and a fetch
                        // failure ends in ERROR.
                        fetchingTokenSubscription = fetchToken()
                                .doOnNext(SAVE_TOKEN_ACTION)
                                .subscribe(new Action1<String>() {
                                    @Override
                                    public void call(String token) {
                                        initializedTwilioObjects(token,
                                                new TwilioClientCreationCompleted(
                                                        onClientCreationSucceededTask,
                                                        onClientCreationErrorTask));
                                    }
                                }, ACTION_WHEN_TOKEN_PROCESS_FAILS);
                    }
                });
    }

    /**
     * subscribeOn moves the fetch onto the IO scheduler; with no observeOn, the downstream actions
     * run on whichever thread the fetcher emits on.
     */
    private Observable<String> fetchToken() {
        return mTokenFetcher
                .fetchToken()
                .subscribeOn(Schedulers.io());
    }

    /**
     * Creates next objects by order and notifies the given listener on completed task.
     * 1. twilioAccessManager
     * 2. twilioChatClient
     */
    final void initializedTwilioObjects(
            final String token,
            final TaskCompletionListener<Void, String> taskListener) {

        // The AccessManager comes first so that token expiry is followed from the same token the
        // client uses.
        createAccessManager(token);

        initializeClient(token, taskListener);
    }

    private void initializeClient(String token,
                                  TaskCompletionListener<Void, String> taskListener) {
        createClient(token, taskListener);
    }

    /**
     * Starts the {@link TwilioApiGateway} service with the current chat client.
     */
    private void initializeTwilioApiObjects() {
        mTwilioApiGateway.startGatewayService(mChatClient);
    }

    private void createAccessManager(String token) {
        if (mAccessManager != null) return;

        mAccessManager = new AccessManager(token, this);

        mAccessManager.addTokenUpdateListener(this);
    }

    /**
     * Reports success at once when a client already exists, without creating a second one or
     * reading the token.
     */
    private void createClient(final String token,
                              final TaskCompletionListener<Void, String> taskCompletionListener) {

        if (mChatClient != null) {
            taskCompletionListener.onSuccess(null);
            return;
        }

        ChatClient.Properties props = new ChatClient.Properties.Builder()
                .setRegion("us1")
                .createProperties();

        ChatClient.create(context.getApplicationContext(), token, props,
                new CallbackListener<ChatClient>() {
                    @Override
                    public void onSuccess(ChatClient chatClient) {
                        DarioUtils.log(" ChatClient.create onSuccess" + this);
                        // If a logout happened while the client was being created, the new client
                        // is shut down and no listener runs, so neither the success task nor the
                        // error task fires.
                        if (mLoginState != mStateInTheProcess) {
                            chatClient.shutdown();
                            return;
                        }
                        mChatClient = chatClient;
                        // Registers FCM at once when the Firebase token is already known.
                        if (mFcmToken != null) setupFcmToken();
                        taskCompletionListener.onSuccess(null);
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        DarioUtils.logE(" ChatClient.create errorInfo" + errorInfo);
                        super.onError(errorInfo);
                        // The error text is passed on, so the caller's error task runs: ERROR for
                        // a fetched token, clean and retry for a stored one.
                        taskCompletionListener.onError(errorInfo.toString());
                    }
                });
    }

    /**
     * Order matters: the stored token is cleaned so the next login fetches a new one, and FCM
     * unregistration needs the client before shutdown. LOGGED_OUT is published before shutdown, so
     * a pending ChatClient.create sees the change and discards its result.
     */
    private void startLogoutProcess() {
        DarioUtils.log("");
        mTwilioTokenStorageManager.clean();
        unregisterFcmToken();
        stopAllTwilioObjects();

        setLoginState(mStateLoggedOut);

        if (mChatClient != null) {
            mChatClient.shutdown();
        }

        mChatClient = null;

        cancelAllNotifications();
    }

    /**
     * cancelAll removes every notification this app has posted, not only chat ones.
     */
    private void cancelAllNotifications() {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    private void stopAllTwilioObjects() {
        mTwilioApiGateway.stopGatewayService();
    }


    /**
     * The token is always kept; with no client yet, createClient registers it once the client
     * exists.
     */
    @Override
    public void setFCMToken(String fcmToken) {
        mFcmToken = fcmToken;
        if (mChatClient == null) return;

        setupFcmToken();
    }

    @Override
    public void handleNotification(NotificationPayload payload) {
        if (mChatClient == null) return;

        mChatClient.handleNotification(payload);
    }

    private void unregisterFcmToken() {
        if (mChatClient == null) return;

        // Uses the current mFcmToken, so a token replaced through setFCMToken is the one
        // unregistered.
        mChatClient.unregisterFCMToken(mFcmToken, new ToastStatusListener(
                "Firebase Messaging unregistration successful",
                "Firebase Messaging unregistration not successful"));
    }

    /**
     * Callers reach this only when mChatClient is set: after assigning it in createClient, after a
     * successful creation, or past the null check in setFCMToken.
     */
    private void setupFcmToken() {
        if (mFcmToken == null) return;

        mChatClient.registerFCMToken(mFcmToken, new ToastStatusListener(
                "Firebase Messaging registration successful",
                "Firebase Messaging registration not successful"));
    }

    /**
     * Only the token fetch can be cancelled; a ChatClient.create already under way is stopped by
     * the state check in its callback instead.
     */
    private void cancelAllProcesseces() {
        if (fetchingTokenSubscription != null && !fetchingTokenSubscription.isUnsubscribed()) {
            fetchingTokenSubscription.unsubscribe();
        }
    }


    @Override
    public TwilioApiGateway getApiGateway() {
        return mTwilioApiGateway;
    }


    /**
     * Adapts the client-creation result to two Runnables; either may be null and is then skipped.
     */
    class TwilioClientCreationCompleted implements TaskCompletionListener<Void, String> {

        private final Runnable mRunMeOnTaskCompleted;
        private final Runnable mRunMeOnTaskError;

        TwilioClientCreationCompleted(Runnable runMeOnTaskCompleted, Runnable runMeOnTaskError) {

            mRunMeOnTaskCompleted = runMeOnTaskCompleted;
            mRunMeOnTaskError = runMeOnTaskError;
        }

        @Override
        public void onSuccess(Void aVoid) {
            DarioUtils.logE("initializeClient success");
            if (mRunMeOnTaskCompleted != null)
                mRunMeOnTaskCompleted.run();
        }

        @Override
        public void onError(String errorMessage) {
            DarioUtils.logE("initializeClient errorMessage " + errorMessage);
            if (mRunMeOnTaskError != null)
                mRunMeOnTaskError.run();
        }
    }

    /**
     * Starts the unconsumed-message holder on the gateway and follows the client's connection
     * state.
     */
    @Override
    public void onChatObjectsReady() {
        mChannelsUnconsumedMessagesHolder.start(mTwilioApiGateway);
        mTwilioChatConnectionHandler.startTwilioConnectionStateFollower(mChatClient);
    }

    @Override
    public void onChatObjectsRelease() {
        mChannelsUnconsumedMessagesHolder.stop();
        mTwilioChatConnectionHandler.stopTwilioConnectionStateFollower(mChatClient);

    }

    @Override
    public ChannelsUnconsumedMessagesHolder getmChannelsUnconsumedMessagesHolder() {
        return mChannelsUnconsumedMessagesHolder;
    }

    @Override
    public Observable<Boolean> registerToConnectivityChages() {
        return mTwilioChatConnectionHandler.registerToConnectionChange();
    }

    /**
     * Needs a chat client; while mChatClient is null this call throws NullPointerException.
     */
    @Override
    public String getMyIdentity() {
        return mChatClient.getMyIdentity();
    }

    @Override
    public boolean isChatConnected() {
        return mTwilioChatConnectionHandler.getmIsConnected();
    }

    @Override
    public void onUpdate(MembershipModel membershipModel) {
        ifchatEnabledLoginElseLogout(membershipModel);
    }

    private void ifchatEnabledLoginElseLogout(MembershipModel membershipModel) {
        // A null model leaves the state unchanged.
        if (membershipModel == null) return;

        // If chat is disabled while LOGGED_IN, stateLogout runs startLogoutProcess; if it is
        // enabled while LOGGED_OUT, the full login starts with the current metadata.
        if (membershipModel.getFeatures().isChatEnabled()) {
            mLoginState.startStateLogin(mUserStateHolder.getUserMetaData());
        } else {
            mLoginState.stateLogout();
        }
    }
}
