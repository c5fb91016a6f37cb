package com.cynevia.darioandroid.fragments.chat.twillio.accessToken;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;

/**
 * Keeps the chat access token of the logged-in user, so a later login can reuse it.
 * Only one user's token is kept.
 */
public class TwilioTokenStorageManager {

    private static final String PREFS_NAME = "chat_token_storage";
    private static final String KEY_USER = "user";
    private static final String KEY_TOKEN = "token";

    private final SharedPreferences mPreferences;

    @Inject
    public TwilioTokenStorageManager(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveTokenOfUser(String token, String userIdentifier) {
        mPreferences.edit().putString(KEY_USER, userIdentifier).putString(KEY_TOKEN, token).apply();
    }

    public boolean doesTokenOfUserExist(String userIdentifier) {
        return getTokenOfUser(userIdentifier) != null;
    }

    /**
     * @return the stored token when it belongs to this user, else null.
     */
    public String getTokenOfUser(String userIdentifier) {
        String token = mPreferences.getString(KEY_TOKEN, null);
        if (userIdentifier == null || token == null || token.isEmpty()
                || !userIdentifier.equals(mPreferences.getString(KEY_USER, null))) {
            return null;
        }
        return token;
    }

    public void clean() {
        mPreferences.edit().clear().apply();
    }
}
