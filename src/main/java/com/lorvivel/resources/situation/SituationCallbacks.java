package com.lorvivel.resources.situation;

import android.os.Bundle;

/**
 * Result of getUserSituation.
 */
public interface SituationCallbacks {

    void onSuccess(SituationData data);

    void onFailure(Bundle bundle, int errorCode);
}
