/*
 * Stand-in for com.facebook.CallbackManager (the Facebook SDK, a sign-in service that is not
 * rebuilt here). The stand-in's login answers its callback itself (LoginManager) and starts no
 * activity, so no activity result is one for this manager to hand on.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
