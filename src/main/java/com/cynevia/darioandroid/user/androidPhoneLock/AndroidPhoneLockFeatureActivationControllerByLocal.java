/*
 * Reports the phone-lock feature as enabled only when the "DisablePhoneLock" resource string is
 * exactly "0"; any other value, or null, counts as disabled.
 */
package com.cynevia.darioandroid.user.androidPhoneLock;

import com.cynevia.darioandroid.resource.DarioResources;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
class AndroidPhoneLockFeatureActivationControllerByLocal {
    private DarioResources mRes;

    @Inject
    AndroidPhoneLockFeatureActivationControllerByLocal(DarioResources darioResources) {
        mRes = darioResources;
    }

    boolean isFeatureEnabled() {

        // Calling equals on the literal means a null resource string yields false instead of
        // throwing.
        return "0".equals(mRes.getString("DisablePhoneLock"));

    }

}
