/*
 * Holds the launch flags that WelcomeActivity routes on. Login and interrupted-registration status
 * are read once at construction, while the URI and splash flags are set afterwards by the
 * activity. A logged-in user discards any interrupted registration session, so the user-exist and
 * restore flags are never true together.
 */
package com.cynevia.darioandroid.welcome;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.fragments.registration.RegistrationRestoreUtils;
import com.cynevia.darioandroid.utils.DarioUtils;

public class WelcomeState {
    private boolean mIsUserExist;
    private boolean mIsFromUri;
    private boolean mIsShowSplash;
    private boolean mIsRestoreRegistration;

    public WelcomeState(){
        mIsUserExist = DarioUtils.isUserLoggedIn();
        mIsRestoreRegistration = RegistrationRestoreUtils.isValidInterruptedRegistrationSessionExist();
        if (mIsRestoreRegistration && mIsUserExist) {
            mIsRestoreRegistration = false;
            RegistrationRestoreUtils.setInterruptedRegistrationSession(null);
        }
    }

    public boolean isFromUri() {
        return mIsFromUri;
    }

    public boolean isUserExist() {
        return mIsUserExist;
    }

    public boolean isShowAnimationOnLaunchFromUri() {
        // Recomputed on each call from the current resource state rather than stored.
        boolean isDarioResourcesInitialized = Dario.getInstance().isDarioResourcesInitialized();
        return !isDarioResourcesInitialized;
    }

    public void setIsFromUri(boolean isFromUri) {
        this.mIsFromUri = isFromUri;
    }

    public void setIsShowSplashAttrsValue(boolean isShowSplash) {
        mIsShowSplash = isShowSplash;
    }

    public boolean isShowSplash() {
        return mIsShowSplash;
    }

    public boolean isShowWelcomeScreen() {
        // The welcome slides are shown only when none of a URI launch, a logged-in user or a
        // registration to resume applies.
        return !mIsFromUri && !mIsUserExist && !mIsRestoreRegistration;
    }

    public boolean isRestoreRegistration() {
        return mIsRestoreRegistration;
    }

    @Override
    public String toString() {
        return "WelcomeState{" +
                "mIsUserExist=" + mIsUserExist +
                ", mIsFromUri=" + mIsFromUri +
                ", mIsShowSplash=" + mIsShowSplash +
                ", mIsRestoreRegistration=" + mIsRestoreRegistration +
                '}';
    }
}
