/*
 * Connects the signed-in user to the Lorvivel SDK once they have agreed to it, subscribes them to
 * a list of moment events, and reports their Lorvivel id and access token to the Dario server. A
 * static state machine drives the connection. UNINITIALIZED builds the SDK client and then moves
 * on. NOT_AUTHENTICATED fetches an account string from the server on an io thread and
 * authenticates anonymously. AUTHENTICATED re-sends the key only when none is saved locally. Most
 * state lives in static fields filled by the injected constructor, so the constructor must run
 * before any connect. The session observer set up in init connects on login and tears everything
 * down on logout.
 */
package com.cynevia.darioandroid.personalization.lorvivel;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.communication.DarioHttpApi;
import com.cynevia.darioandroid.communication.mapper.ServerResponseMapper;
import com.cynevia.darioandroid.database.firebase.FirebaseDatabaseManager;
import com.cynevia.darioandroid.user.activation.UserStateHolder;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.lorvivel.resources.authentication.AnonymousAuthenticateCallBack;
import com.lorvivel.resources.authentication.AnonymousAuthenticateData;
import com.lorvivel.resources.authentication.AnonymousAuthenticationStateListener;
import com.lorvivel.resources.authentication.AuthenticationState;
import com.lorvivel.resources.user.UserDetails;
import com.lorvivel.resources.user.UserDetailsCallbacks;
import com.lorvivel.sdk.object.AnonymousAuthenticationRequest;
import com.lorvivel.sdk.service.SubscriptionRequestCallbacks;
import com.lorvivel.standalonesdk.service.LorvivelApiClient;
import com.lorvivel.standalonesdk.util.Builder;
import com.lorvivel.standalonesdk.util.SDKUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@Singleton
public class LorvivelPersonalizationManager implements IPersonalizationManager {
    private final UserStateHolder mStateManager;
    /**
     * Passed as the third argument of every subscribeToEvent call in subscribeToMoments.
     */
    private static final String DARIO_WEBHOOKS = "dario_webhooks";
    /**
     * These four are static so the enum constants and the static helpers can reach them. Every
     * construction overwrites them with the newly injected values.
     */
    private static DarioHttpApi darioHttp;
    private static DarioPreferences darioPreferences;
    private static OkHttpClient okHttp;
    private static Context mAppContext;
    /**
     * Set on each login and nulled on logout, so it is non-null only while a session is active.
     * userAgreedToUseLorvivel, userRefusedToUseLorvivel and simulateLorvivelEvents do nothing
     * while it is null.
     */
    private LorvivelRepoGateway mLorvivelRepoGateway;
    /**
     * Null until the first UNINITIALIZED.connect, which replaces it with a new client each time it
     * runs.
     */
    private static LorvivelApiClient lorvivelApiClient;
    /**
     * Filled only by a successful fetch in NOT_AUTHENTICATED. It becomes the prefix of every
     * subscription id.
     */
    private static String lorvivelAccountFromServer;
    // holds the state of the library - based on that we are executing operations
    private static volatile INTERNAL_STATES mCurrentState = INTERNAL_STATES.UNINITIALIZED;

    /**
     * Fallback moment names, used when the Firebase list has not arrived, was missing, or has at
     * most one entry.
     */
    static final List<String> default_moments = Arrays.asList("userArrivedToWorkByRunning",
            "userArrivedToWork",
            "userArrivedWorkFromHome",
            "userArrivedToWorkByWalking",
            "userLeftWork",
            "userIsOnTheWayToWork",
            "userFinishedRunning",
            "userStartedWorkOut",
            "userFinishedWorkOut",
            "userLeftGym",
            "userFinishedWalking",
            "userArrivedToGym",
            "userIsIdleFor2Hours",
            "userStartedWalking",
            "userIsIdleFor1Hour",
            "userStartedTransitByWalking",
            "userStartedRunning",
            "userFinishedTransitByWalking",
            "userFinishedDriving",
            "userStartedDriving",
            "userArrivedAtActiveZone",
            "userIsOnTheWayToActiveZone",
            "userArrivedAtGroceryStore",
            "userLeftActiveZone",
            "userArrivedAtSchoolCampus",
            "userArrivedAtClinic",
            "userArrivedAtCafe",
            "userArrivedAtRestaurant",
            "userArrivedAtHospital",
            "userArrivedAtAirport",
            "userLeftSchoolCampus",
            "userLeftCafe",
            "userLeftHospital",
            "userLeftRestaurant",
            "userLeftAirport",
            "userArrivedAtPharmacy",
            "userLeftPharmacy",
            "userLeftGroceryStore",
            "userArrivedHome",
            "userArrivedHomeFromWork",
            "userLeftHome",
            "userArrivedHomeByWalking",
            "userArrivedHomeByRunning",
            "userIsIdleAtHome",
            "userIsOnTheWayHome",
            "userIsAboutToLeaveHome",
            "userStartedSleeping",
            "userWokeUp",
            "userGotUp",
            "userIsAboutToGoToSleep",
            "userIsAboutToWakeUp",
            "userIsAboutToGetUp");
    /**
     * Written asynchronously by the Firebase read started in the constructor, so it can still be
     * null when subscribeToMoments runs.
     */
    private static List<String> moments;


    @Inject
    LorvivelPersonalizationManager(
            FirebaseDatabaseManager fdb,
            UserStateHolder uh,
            Dario app,
            OkHttpClient okhttp,
            DarioHttpApi mainHttpHandler,
            DarioPreferences prefs)
    {
        mStateManager = uh;
        darioPreferences = prefs;
        okHttp = okhttp;
        darioHttp = mainHttpHandler;
        mAppContext =app;
        // The single Firebase read starts here at construction, independently of login or consent.
        DatabaseReference databaseReference = fdb.getDatabase("lorvivel_moments", null);
        fetchMomentListFromFirebase(databaseReference);

    }

    /**
     * Each constant implements connect for its own state, and callers dispatch with
     * mCurrentState.connect(). Transitions go through changeState.
     */
    private enum INTERNAL_STATES {
        UNINITIALIZED {
            void connect() {
                // A new client is built and connected every time, replacing any earlier one.
                initLorvivelClient();
                if (!isAuthenticatedWithLorvivel()){
                    changeState(NOT_AUTHENTICATED);
                } else {
                    changeState(AUTHENTICATED);
                }
                // Re-dispatches into the state just chosen, so a single connect from UNINITIALIZED
                // runs on to the account fetch or the key check.
                mCurrentState.connect();
            }
        },
        NOT_AUTHENTICATED {
            void connect() {
                // getLorvivelAccount makes a blocking OkHttp call, so it runs on the io scheduler
                // rather than the caller's thread.
                Observable.fromCallable(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        return getLorvivelAccount();
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String lorvivelAcc) {
                                // getLorvivelAccount returns null on any failure. Nothing happens
                                // then, the state stays NOT_AUTHENTICATED, and a later connect
                                // tries again.
                                if ((lorvivelAcc != null) && !lorvivelAcc.isEmpty()) {
                                    lorvivelAccountFromServer = lorvivelAcc;
                                    // The move to AUTHENTICATED happens later, in the auth state
                                    // listener, not here.
                                    authenticateAsAnonymous();
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable t) {
                                DarioUtils.logException("failed to connect to server to get lorvivel account",t);
                            }
                        });
            }
        },
        AUTHENTICATED {
            void connect() {
                // Reached only when the SDK reports being logged in. The exception is caught and
                // logged when connect comes from the session observer in init, but it propagates
                // to the caller of userAgreedToUseLorvivel.
                if (null == lorvivelApiClient.getUserAccessToken()){
                    throw new RuntimeException("token should not be empty, send to Lorvivel lorvivelId ");
                }
                lorvivelApiClient.getUserAccessToken().isEmpty();
                // An empty or missing saved key means the last send failed or never ran, because
                // sendLorvivelToServer writes an empty key on failure and logout clears it.
                if (wasLorvivelUpdateToDarioServerFailed()) {
                    updateServerIfThereIsANewKey();
                }
            }
        };

        abstract void connect();
    }

    @Override
    public void init() {

        // The error handler passed below ignores errors, so a failed session stream ends silently.
        mStateManager.registerForSessionStateChanges().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean loggedIn) {
                try {
                if (loggedIn) {
                    mLorvivelRepoGateway = mStateManager.getUserComponent().getLorvivelGateway();
                    // Connects only if ACCEPTED is stored; a declined, unset or unreadable choice
                    // waits for userAgreedToUseLorvivel.
                    if(didUserAgreeToSubscribeToLorvivel()) {
                        // Logout always resets the state to UNINITIALIZED, so the first connect of
                        // a new session rebuilds the client.
                        mCurrentState.connect();
                    }
                } else {
                    mLorvivelRepoGateway = null;
                    if (mCurrentState == INTERNAL_STATES.AUTHENTICATED) {
                        // Clearing the key makes the next session's AUTHENTICATED connect send the
                        // id and token again.
                        darioPreferences.setLorvivelKey("");
                    }
                    if (lorvivelApiClient != null) {
                        if (lorvivelApiClient.isLoggedIn()) {
                            // forgetUser runs before disconnect because it goes through the same
                            // client.
                            forgetUser();
                            lorvivelApiClient.disconnect();
                        }
                    }
                    // Reset so the next login starts from building a new client.
                    changeState(INTERNAL_STATES.UNINITIALIZED);
                }
                } catch (RuntimeException e) {
                    DarioUtils.logException("lorvivel session change failed", e);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    @Override
    public void forgetUser() {
        if (null != lorvivelApiClient) {
            // The callback only logs the message and returns false.
            lorvivelApiClient.forgetMe(null, false, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    DarioUtils.log("forget me closed message "+msg.toString());
                    return false;
                }
            });
        }
    }

    @Override
    public void userAgreedToUseLorvivel() {
        // Before the first login event or after logout there is no gateway, so the agreement is
        // neither saved nor acted on.
        if (null == mLorvivelRepoGateway) {
            DarioUtils.logE("lorvivel not initialized!!! ");;
            return;
        }

        // Saved before connecting so that the next login's consent check finds ACCEPTED and
        // connects automatically.
        mLorvivelRepoGateway.saveToDatabase(LorvivelRepoGateway.STATE.ACCEPTED);
        // If the state is already AUTHENTICATED, this only runs the saved-key check.
        mCurrentState.connect();
    }

    @Override
    public void userRefusedToUseLorvivel() {
        DarioUtils.log("");

        if (null == mLorvivelRepoGateway) {
            DarioUtils.logE("lorvivel not initialized!!! ");;
            return;
        }

        // Declining only stores the choice. It does not disconnect an existing client or change
        // the state.
        mLorvivelRepoGateway.saveToDatabase(LorvivelRepoGateway.STATE.DECLINED);
    }

    @Override
    public void simulateLorvivelEvents(){
        // Both checks are needed: a gateway can exist before any connect has built the client.
        if ((null == mLorvivelRepoGateway)||(null == lorvivelApiClient)){
            return;
        }

        lorvivelApiClient.simulateAnEvent();
    }

    /**
     * mCurrentState is volatile and written only here, because state changes arrive from RxJava io
     * threads, Lorvivel callbacks and the session observer.
     */
    private synchronized static void changeState(INTERNAL_STATES state) {
        mCurrentState = state;
    }


    /**
     * The app id and secret come from string resources and are set before connect is called.
     */
    private static void initLorvivelClient() {
        DarioUtils.log("");
        lorvivelApiClient = new Builder(mAppContext).build();
        String appId = mAppContext.getString(R.string.lorvivel_app_id);
        String appSecret = mAppContext.getString(R.string.lorvivel_app_secret);
        lorvivelApiClient.setAppUid(appId);
        lorvivelApiClient.setAppSecret(appSecret);
        lorvivelApiClient.connect();
    }

    /**
     * Returns false without a gateway, which is the case before login or after logout.
     */
    private boolean didUserAgreeToSubscribeToLorvivel() {
        if (mLorvivelRepoGateway == null) {
            return false;
        }
        LorvivelRepoGateway.STATE state = mLorvivelRepoGateway.getLorvivelState();
        return (state != null) && (state == LorvivelRepoGateway.STATE.ACCEPTED);
    }

    private static boolean isAuthenticatedWithLorvivel (){
        // Dereferences the client without a null check. It is only called from UNINITIALIZED right
        // after initLorvivelClient.
        return lorvivelApiClient.isLoggedIn();
    }
    private static void authenticateAsAnonymous() {
        // The Firebase instance token is the identity sent for anonymous authentication.
        AnonymousAuthenticationRequest authRequest = new AnonymousAuthenticationRequest(
                FirebaseInstanceId.getInstance().getToken()
        );

        lorvivelApiClient.authenticate(authRequest, new AnonymousAuthenticateCallBack() {
            @Override
            public void onSuccess(AnonymousAuthenticateData anonymousAuthenticateData) {
                 DarioUtils.log("authenticateAsAnonymous onUserShouldMigrate lorvivelId" + anonymousAuthenticateData.getLorvivelUserId());
                 final String lorvivelId = anonymousAuthenticateData.getLorvivelUserId();
                // The listener is registered only for a non-empty Lorvivel user id; otherwise the
                // state stays NOT_AUTHENTICATED.
                if ((lorvivelId!=null) && (!lorvivelId.isEmpty())) {
                    registerAuthStateListener();
                }
            }

            @Override
            public void onFailure(int reason) {
                // A failure only logs, and the state stays NOT_AUTHENTICATED.
                DarioUtils.log("authenticate onFailure: errorCode = " + SDKUtils.errorCodeToString(reason));

            }
        });
    }

    private static void subscribeToMoments() {
        DarioUtils.log("");
        // lorvivelAccountFromServer is set only in NOT_AUTHENTICATED, so this returns early if
        // authentication happened another way.
        if (null == lorvivelAccountFromServer){
            return;
        }
        if (lorvivelAccountFromServer.isEmpty()){
            return;
        }
        // A list with zero or one entries is treated as unusable. For example, a Firebase list
        // holding a single name is replaced by all the defaults.
        if ((null == moments) || (moments.size() <= 1)){
            moments = default_moments;
        }
        for (String i:moments) {
            // Each subscription id is the account plus "_" plus the moment name. For example,
            // account "abc" and moment "userLeftGym" give "abc_userLeftGym". The callbacks only
            // log.
            lorvivelApiClient.subscribeToEvent(i, lorvivelAccountFromServer+"_"+i, DARIO_WEBHOOKS,
                    new SubscriptionRequestCallbacks() {
                @Override
                public void onSuccess(String eventName, Bundle eventData, String senderId) {
                    DarioUtils.log("Successfully subscribed to event " + eventName + "; s1 ?= " + senderId + "; bundle: " + eventData);
                }

                @Override
                public void onFailure(String eventName, Bundle eventData, int errorCode) {
                    DarioUtils.log("Failed to subscribe to event " + eventName + "code ?= " + errorCode + "; bundle: " + eventData);
                }
            });
        }
     }

    /**
     * Registers the Firebase token with the SDK only while the main activity is available, and
     * does nothing otherwise.
     */
    private static void registerFirebaseNotificationsOnPhoneNumberBasedOnly() {
        DarioUtils.log("");

        TabDarioActivity activity = Dario.getInstance().getMainActivityIfAvailable();
        if (activity!=null) {
            DarioUtils.log("registerFirebaseNotificationsOnPhoneNumberBasedOnly with token " + FirebaseInstanceId.getInstance().getToken());
            lorvivelApiClient.registerFirebaseToken(activity, FirebaseInstanceId.getInstance().getToken());
        }
    }

    private static void registerAuthStateListener() {
        AnonymousAuthenticationStateListener authStateListener = new AnonymousAuthenticationStateListener() {
            @Override
            public void onStateChanged(AuthenticationState authenticationState) {
                // Any other state falls through the switch, and the listener stays registered.
                switch (authenticationState) {
                    case Authenticated:
                    case AuthenticatedAnonymously: {
                        // The listener is one-shot: it removes itself on the first terminal state,
                        // whether that is success or failure.
                        unregisterAuthStateListener();
                        subscribeToMoments();
                        updateServerIfThereIsANewKey();
                        // The state changes only after the subscriptions and the asynchronous key
                        // check have been started.
                        changeState(INTERNAL_STATES.AUTHENTICATED);
                        break;
                    }
                    case NotAuthenticated:
                    case FailedReceivingAccessToken:
                    {
                        unregisterAuthStateListener();
                        break;
                    }
                }
            }
        };
        lorvivelApiClient.registerAuthStateListener(authStateListener);
    }

    private static void updateServerIfThereIsANewKey(){
        lorvivelApiClient.getUserDetails(new UserDetailsCallbacks() {
            @Override
            public void onSuccess(UserDetails userDetails) {
                String lorvivelId = userDetails.getData().getLorvivelId();
                String lorvivelToken = lorvivelApiClient.getUserAccessToken();
                DarioUtils.log("lorvivelId "+lorvivelId);
                // Both the id and the token must be non-empty, or nothing is sent.
                if (((lorvivelId!=null)&&(lorvivelToken!=null))&&
                        ((!lorvivelId.isEmpty())&&(!lorvivelToken.isEmpty()))) {
                    LorvivelUserDetails lorvivelUserDetails = LorvivelUserDetails.createLorvivelUserDetails(lorvivelId, lorvivelToken);
                    DarioUtils.log("new lorvivelKey "+lorvivelUserDetails.toString());
                    DarioUtils.log(" prev lorvivelKey "+darioPreferences.getLorvivelKeyIfExist());

                    // The comparison ignores case. An unchanged key skips the server call.
                    if (!isSavedKeyEqualsToKey(lorvivelUserDetails.getLorvivelKeyOfUser())) {
                        sendLorvivelToServer(lorvivelUserDetails);
                    }
                }
            }

            @Override
            public void onFailure(Bundle bundle, int i) {

            }
        });
    }

    private static void unregisterAuthStateListener() {
        lorvivelApiClient.unregisterAuthStateListener();
    }

    private static void sendLorvivelToServer(final LorvivelUserDetails lorvivelUserDetails){
        // Each send gets its own thread because OkHttp's execute blocks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    HttpUrl url = darioHttp.getUrlToAddLorvivelUser();
                    if (null == lorvivelUserDetails.lorvivelId()){
                        // A null id is handled like a network failure, so the saved key is cleared
                        // below.
                        throw new IOException("wrong lorvivelId");
                    }
                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), lorvivelUserDetails.toJson());
                    Request request = new Request.Builder().url(url).post(body).build();
                    DarioUtils.log("lorvivel id is "+lorvivelUserDetails.lorvivelId());
                    response = okHttp.newCall(request).execute();
                    if (!response.isSuccessful()) {
                        throw new IOException("lorvivel request to server failed");
                    }

                    // The key is saved only after a successful response, so
                    // wasLorvivelUpdateToDarioServerFailed returns false on the next connect.
                    darioPreferences.setLorvivelKey(lorvivelUserDetails.getLorvivelKeyOfUser());


                } catch (IOException e) {
                     // The empty key marks the send as failed, so the next AUTHENTICATED connect
                     // retries it.
                     darioPreferences.setLorvivelKey("");
                    DarioUtils.logException("",e);
                } finally {
                    // Closing in finally releases the connection on every path, including a
                    // non-successful response.
                    if (null != response){
                        response.close();
                    }
                }
            }
        }).start();
    }

    /**
     *
     * @return null if failed to get lorvivel account from server
     */
    private static String getLorvivelAccount() {
        String acc = null;
        Response response = null;
        try {
            HttpUrl url = darioHttp.getUrlToGetLorvivelUser();
            Request request = new Request.Builder().url(url).get().build();
            // This is a blocking call; its only caller runs it on the RxJava io scheduler.
            response = okHttp.newCall(request).execute();
            if (!response.isSuccessful()) {
                throw new IOException("lorvivel account request from server failed");
            }
            // Any exception, including a failure to map the body, is caught below and leaves acc
            // null.
            acc = ServerResponseMapper.MapServerResponseToJsonDataPrimitive(response.body().string()).getAsString();
        } catch (Exception e) {
            DarioUtils.logException("failed to connect to server to get lorvivel account",e);
        } finally {
            if (null != response){
                response.close();
            }
        }

        return acc;
    }

    private void fetchMomentListFromFirebase(DatabaseReference databaseReference) {
        if (databaseReference != null) {
            // This is a single read, so later changes to the Firebase node are not picked up.
            databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The value is null when the node is missing, and moments then keeps its
                    // current value.
                    List<String> m = dataSnapshot.getValue(new GenericTypeIndicator<List<String>>() {});
                    if (m == null) {
                        DarioUtils.log("no messages");
                    } else {
                        moments = m;
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    private static boolean wasLorvivelUpdateToDarioServerFailed() {
        String key = darioPreferences.getLorvivelKeyIfExist();
        // A null or empty key counts as a failed update. For example, a fresh install with no
        // saved key returns true.
        if ((key != null)&&(!key.isEmpty())){
            return false;
        }
        return true;
    }

    private static boolean isSavedKeyEqualsToKey(String _key) {
        // A null or empty candidate is never considered equal, so a send is attempted.
        if ((_key != null)&&(!_key.isEmpty())
                &&(_key.equalsIgnoreCase(darioPreferences.getLorvivelKeyIfExist()))){
            return true;
        }
        return false;
    }
}
