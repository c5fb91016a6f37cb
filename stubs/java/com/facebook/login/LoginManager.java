/*
 * Stand-in for com.facebook.login.LoginManager (the Facebook SDK, a sign-in service that is not
 * rebuilt here). The login shows no screen: it signs in the Facebook user that the run names with
 * the system property facebook.id (GraphRequest answers that user's other fields), or is
 * cancelled when none is named. The user gets a new random token with the permissions asked
 * for, valid for 60 days; while it is valid, a later login of that user (after a logout too) gets
 * the same one, as the sign-in service keeps it. The token becomes the current one (AccessToken)
 * and the registered callback hears of it on the main looper.
 */
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LoginManager {

    private static final long VALIDITY_MILLIS = 60L * 24 * 60 * 60 * 1000;
    private static LoginManager instance;

    /** Facebook user id -> the token last given to that user */
    private final Map<String, AccessToken> given = new HashMap<>();
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Fragment fragment, final Collection<String> permissions) {
        final FacebookCallback<LoginResult> answer = callback;
        final String userId = System.getProperty("facebook.id");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (userId == null || userId.isEmpty()) {
                answer.onCancel();
                return;
            }
            AccessToken token;
            synchronized (given) {
                token = given.get(userId);
                if (token == null || token.getExpires().before(new Date()) || !token.getPermissions().containsAll(permissions)) {
                    token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), userId, permissions,
                            new Date(System.currentTimeMillis() + VALIDITY_MILLIS));
                    given.put(userId, token);
                }
            }
            AccessToken.setCurrentAccessToken(token);
            answer.onSuccess(new LoginResult(token, Collections.<String>emptySet()));
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
