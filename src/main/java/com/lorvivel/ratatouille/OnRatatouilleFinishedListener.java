package com.lorvivel.ratatouille;

/**
 * Told when the engine has finished a task; result is null for channel updates.
 */
public interface OnRatatouilleFinishedListener {

    void onFinish(RatatouilleResult result);
}
