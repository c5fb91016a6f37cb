/*
 * Stand-in for com.facebook.FacebookSdk (the Facebook SDK, a sign-in service that is not rebuilt
 * here). Initializing brings back the access token the app's preferences kept from an earlier
 * login. The stand-in's login shows no screen of its own (LoginManager), so no activity result is
 * ever the SDK's.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        AccessToken.restore(context.getApplicationContext().getSharedPreferences("facebook_stand_in", Context.MODE_PRIVATE));
    }

    public static boolean isFacebookRequestCode(int requestCode) {
        return false;
    }
}
