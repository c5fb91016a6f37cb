package com.lorvivel.resources.insights;

import android.os.Bundle;

/**
 * Result of getSleepProfile.
 */
public interface SleepProfileCallbacks {

    void onSuccess(SleepProfileData data);

    void onFailure(Bundle bundle, int errorCode);
}
