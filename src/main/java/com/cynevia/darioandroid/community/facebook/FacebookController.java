/*
 * Wraps the Facebook SDK login flow for the app as a lazily created singleton. A login either
 * reuses the current access token or launches the SDK login screen, whose result must be passed
 * back through onActivityResultFromFacebook so the shared CallbackManager can dispatch it. Either
 * path then fetches the user's profile from the Graph "me" endpoint, turns the access token into
 * the app's token body, sends it to the server on a background thread, records the user in the
 * static FacebookUserState and broadcasts a notification. An AccessTokenTracker started in the
 * constructor copies any new token into the app's stored Facebook token.
 */
package com.cynevia.darioandroid.community.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.communication.DarioHttpApi;
import com.cynevia.darioandroid.notifications.facebook.DarioNotificationFacebookUserLoaded;
import com.cynevia.darioandroid.response.data.FacebookTokenResponse;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONObject;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class FacebookController {

    /**
     * Requested together with PERMISSION_PUBLIC_PROFILE as read permissions when the login screen
     * is launched.
     */
    private static final String PERMISSION_EMAIL = "email";
    public static final String PERMISSION_PUBLIC_PROFILE = "public_profile";


    public static final String FIELDS_KEY = "fields";
    /**
     * Sent as the "fields" parameter of the "me" request so the response carries exactly these
     * values, which Gson then maps onto DarioFacebookUser.
     */
    public static final String FIELDS_VALUE = "id,first_name,last_name,email";

    /**
     * Shared by the whole process; it starts at NONE and is reassigned only by the enum's own
     * login and logout methods.
     */
    static FacebookUserState userState = FacebookUserState.NONE;

    /**
     * Every login callback is registered against this one manager, and it only receives results
     * when onActivityResultFromFacebook forwards them.
     */
    private CallbackManager fbCallbackmanager;

    public static FacebookController getInstance() {
        return FacebookControllerSingletonHelper.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * guarantees it is built once.
     */
    private static class FacebookControllerSingletonHelper {
        private static final FacebookController INSTANCE = new FacebookController();
    }

    private FacebookController() {
        fbCallbackmanager = CallbackManager.Factory.create();
        // Tries the native Facebook app first and falls back to a web dialog when that is not
        // possible.
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        // Started once, when the singleton is built, so token changes after that point are
        // mirrored into the app's stored token.
        new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                // A null token means the user logged out; nothing stored is cleared here, since
                // clearUserToken handles the server side.
                if (currentAccessToken != null) {
                    String currentDarioFacebookToken = Dario.getInstance().getUserFacebookToken();
                    String newFacebookToken = currentAccessToken.getToken();
                    // Calling equals on the new token means a null stored token still counts as
                    // different and is overwritten.
                    if (!newFacebookToken.equals(currentDarioFacebookToken)) { // save the new token
                        Dario.getInstance().setUserFacebookToken(newFacebookToken);
                    } else { //the current dario facebook token is equal to a facebook access token, no need to store it on the Dario app
                        DarioUtils.log("tokens are equal, no need to set a new one into the Dario app");
                    }
                }
            }
        }.startTracking();
    }

    /**
     * Checks only the SDK's current token, not userState, so it can be true before any profile has
     * been loaded.
     */
    public boolean isLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    public void startFacebookLoginActivity(Fragment fragment, final FacebookLoadingListener logInListener) {
        // The callback is registered before the login screen is launched so the result forwarded
        // by onActivityResultFromFacebook reaches it.
        registerCallbackToLoginManager(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Denied permissions are only logged and the login still proceeds, so the profile
                // may come back without the fields those permissions cover.
                for (String e : loginResult.getRecentlyDeniedPermissions()) {
                    DarioUtils.logE("Denied permission " + e);
                }

                loadUserFromFbGraph(loginResult.getAccessToken()).subscribe(new Action1<DarioFacebookUser>() {
                    @Override
                    public void call(DarioFacebookUser darioFacebookUser) {
                        logInListener.onUserLoaded(darioFacebookUser);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        notifyErrorOnUserLoadFromFacebook(throwable, logInListener);
                    }
                }); //end of subscribe
            }

            @Override
            public void onCancel() {
                logInListener.onLoginCanceled();
            }

            @Override
            public void onError(FacebookException e) {
                DarioUtils.logE("on login error " + e.toString());
                logInListener.onError(e);
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList(PERMISSION_EMAIL, PERMISSION_PUBLIC_PROFILE));
    }

    /**
     * Lets the hosting screen's onActivityResult decide whether to route a result to
     * onActivityResultFromFacebook.
     */
    public static boolean isFacebookRequestCode(int requestCode) {
        return FacebookSdk.isFacebookRequestCode(requestCode);
    }

    public void onActivityResultFromFacebook(int requestCode, int resultCode, Intent data) {
        this.fbCallbackmanager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Local state is cleared even when no token exists; the SDK logout and the server call happen
     * only with a token, and the listener is not called when already logged out or when the
     * request throws IOException.
     */
    public void clearUserToken(final ClearListener listener) {
        userState.logout();
        if (!isLoggedIn()) return;
        LoginManager.getInstance().logOut();
        new Thread() {
            @Override
            public void run() {
                try {
                    Dario dario = Dario.getInstance();
                    // An empty token value is sent under the "facebook" community name, the same
                    // name saveAccessTokenToServer uses to store it.
                    new DarioHttpApi(dario).setCommunityToken(null, "facebook", "");
                    if (listener != null)
                        listener.onClear();
                } catch (IOException e) {
                    DarioUtils.logException("exception in run: ", e.getCause());
                }
            }
        }.start();
    }

    /**
     * With a current token the login screen is skipped and only the profile is reloaded; otherwise
     * the full login runs.
     */
    public void login(Fragment fragment, final FacebookLoadingListener listener) {
        if (!isLoggedIn()) {
            startFacebookLoginActivity(fragment, listener);
            return;
        }

        //user is already logged in
        loadUserFromFbGraph(AccessToken.getCurrentAccessToken()).subscribe(new Action1<DarioFacebookUser>() {
            @Override
            public void call(DarioFacebookUser darioFacebookUser) {
                listener.onUserLoaded(darioFacebookUser);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                notifyErrorOnUserLoadFromFacebook(throwable, listener);
            }
        });
    }

    /**
     * Silent refresh: the user is stored as a side effect of loadUserFromFbGraph, and errors are
     * only logged with no listener to tell.
     */
    public void loadUser() {
        if (!isLoggedIn()) return;
        Single<DarioFacebookUser> autologin = loadUserFromFbGraph(AccessToken.getCurrentAccessToken());
        autologin.subscribe(new Action1<DarioFacebookUser>() {
            @Override
            public void call(DarioFacebookUser darioFacebookUser) {
                /**
                 * nothing to do here, loadUserFromFbGraph already stores the user
                 */
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DarioUtils.log("loadUserFromFbGraph throwed an error " + throwable.getMessage());
            }
        });
    }

    /**
     * Null until a profile load succeeds and again after clearUserToken.
     */
    public DarioFacebookUser getDarioFacebookUser() {
        return userState.getFacebookLoggedinUser();
    }

    /**
     * Each subscription issues a new Graph request. On success the steps run in order (token set
     * on the user, upload started, state updated, notification broadcast) before the user is
     * emitted, so subscribers see userState already holding this user.
     */
    private Single<DarioFacebookUser> loadUserFromFbGraph(final AccessToken token) {
        return Single.create(new Single.OnSubscribe<DarioFacebookUser>() {
            @Override
            public void call(final SingleSubscriber<? super DarioFacebookUser> singleSubscriber) {
                GraphRequest request = GraphRequest.newMeRequest(
                        token,
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject json, GraphResponse response) {
                                if (response.getError() != null) {
                                    DarioUtils.logE("error from FB " + response.getError());
                                    singleSubscriber.onError(new FacebookErrorThrowable(response.getError()));
                                } else {
                                    // Only fields marked with @Expose in DarioFacebookUser are
                                    // read from the JSON.
                                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                                    DarioFacebookUser facebookUser = gson.fromJson(String.valueOf(json), DarioFacebookUser.class);

                                    //token -> Dario token
                                    FacebookTokenResponse.Body users_token = facebookTokenToLocalToken(token);
                                    facebookUser.setToken(users_token);
                                    saveAccessTokenToServer(users_token);
                                    userState.login(facebookUser);
                                    Dario.getNotificationManager().broadcast(new DarioNotificationFacebookUserLoaded());
                                    singleSubscriber.onSuccess(facebookUser);
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString(FIELDS_KEY, FIELDS_VALUE);
                request.setParameters(parameters);
                request.executeAsync();
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Only FacebookErrorThrowable reaches the listener; other throwable types produce no listener
     * call.
     */
    private void notifyErrorOnUserLoadFromFacebook(Throwable throwable, FacebookLoadingListener listener) {
        if (throwable instanceof FacebookErrorThrowable) {
            FacebookErrorThrowable facebookErrorThrowable = (FacebookErrorThrowable) throwable;
            listener.onError(facebookErrorThrowable.getFacebookRequestError());
            DarioUtils.logE("error from facebook  permission " + facebookErrorThrowable.getFacebookRequestError());
        }
    }

    private void registerCallbackToLoginManager(FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().registerCallback(fbCallbackmanager, callback);
    }

    /**
     * The SDK expiry is in milliseconds and is divided as a double to keep fractions, e.g. 1234567
     * ms becomes 1234.567 seconds.
     */
    private FacebookTokenResponse.Body facebookTokenToLocalToken(AccessToken accessToken) {
        FacebookTokenResponse.Body users_token = new FacebookTokenResponse.Body();
        users_token.TokenKey = accessToken.getToken();
        users_token.ExpirationDateKey = (double) accessToken.getExpires().getTime() / 1000;
        users_token.PermissionsKey = accessToken.getPermissions().toArray(new String[accessToken.getPermissions().size()]);
        return users_token;
    }

    /**
     * this method will be called on every user log in, so it might send a request to the server after the user's deviceToken was just sent.
     */
    private void saveAccessTokenToServer(final FacebookTokenResponse.Body token) {
        // Runs on its own thread because the HTTP call blocks; an IOException is logged and the
        // token is not resent.
        new Thread() {
            @Override
            public void run() {
                try {
                    Dario dario = Dario.getInstance();
                    DarioHttpApi api = new DarioHttpApi(dario);
                    // The body has the keys PermissionsKey (array), ExpirationDateKey (seconds)
                    // and TokenKey, matching the fields of FacebookTokenResponse.Body.
                    JsonObject jsonObject = new JsonObject();
                    JsonArray permissions = new JsonArray();
                    for (String permission : token.PermissionsKey) {
                        permissions.add(new JsonPrimitive(permission));
                    }
                    jsonObject.add("PermissionsKey", permissions);
                    jsonObject.addProperty("ExpirationDateKey", token.ExpirationDateKey);
                    jsonObject.addProperty("TokenKey", token.TokenKey);
                    api.setCommunityToken(null, "facebook", jsonObject.toString());
                } catch (IOException e) {
                    DarioUtils.logException("exception in run: ", e.getCause());
                }
            }
        }.start();

    }

    /**
     * Called from the background thread after the server token has been cleared.
     */
    public interface ClearListener {
        void onClear();
    }

    /**
     * Two-state holder for the loaded user: login from NONE stores the user and switches to
     * LOGGED_IN, login from LOGGED_IN only replaces the user, and logout from NONE does nothing.
     */
    enum FacebookUserState {
        NONE {
            @Override
            void login(DarioFacebookUser facebookUser) {
                savedUser = facebookUser;
                userState = LOGGED_IN;
            }

            @Override
            DarioFacebookUser getFacebookLoggedinUser() {
                return null;
            }

            @Override
            void logout() {

            }
        },
        LOGGED_IN {
            @Override
            void login(DarioFacebookUser facebookUser) {
                savedUser = facebookUser;
            }

            @Override
            void logout() {
                savedUser = null;
                userState = NONE;
            }

            @Override
            DarioFacebookUser getFacebookLoggedinUser() {
                return savedUser;
            }
        };

        /**
         * Static so that both constants share one saved user, which keeps it across the switch
         * from NONE to LOGGED_IN.
         */
        private static DarioFacebookUser savedUser;

        abstract void login(DarioFacebookUser facebookUser);

        abstract void logout();

        abstract DarioFacebookUser getFacebookLoggedinUser();
    }

    /**
     * onError is overloaded: FacebookException comes from a failed SDK login, and
     * FacebookRequestError comes from a failed Graph profile request.
     */
    public interface FacebookLoadingListener {

        void onLoginCanceled();

        void onError(FacebookException e);

        void onError(FacebookRequestError error);

        void onUserLoaded(DarioFacebookUser facebookUser);
    }
}
