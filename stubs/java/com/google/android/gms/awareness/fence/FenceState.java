/*
 * Stand-in for Play services Awareness' FenceState (play-services-awareness is not served): the
 * state of one fence, read from the broadcast that Awareness sends to the fence's PendingIntent.
 */
package com.google.android.gms.awareness.fence;

import android.content.Intent;

public final class FenceState {
    public static final int FALSE = 1;
    public static final int TRUE = 2;

    static final String EXTRA_KEY = "com.google.android.gms.awareness.fence.KEY";
    static final String EXTRA_STATE = "com.google.android.gms.awareness.fence.STATE";
    static final String EXTRA_TIME = "com.google.android.gms.awareness.fence.TIME";

    private final String fenceKey;
    private final int currentState;
    private final long lastFenceUpdateTimeMillis;

    private FenceState(String fenceKey, int currentState, long lastFenceUpdateTimeMillis) {
        this.fenceKey = fenceKey;
        this.currentState = currentState;
        this.lastFenceUpdateTimeMillis = lastFenceUpdateTimeMillis;
    }

    public static FenceState extract(Intent intent) {
        return new FenceState(intent.getStringExtra(EXTRA_KEY), intent.getIntExtra(EXTRA_STATE, FALSE),
                intent.getLongExtra(EXTRA_TIME, 0));
    }

    /** The broadcast that reports {@code state} of the fence {@code key}. */
    public static Intent toIntent(String key, int state, long time) {
        return new Intent().putExtra(EXTRA_KEY, key).putExtra(EXTRA_STATE, state).putExtra(EXTRA_TIME, time);
    }

    public String getFenceKey() {
        return fenceKey;
    }

    public int getCurrentState() {
        return currentState;
    }

    public long getLastFenceUpdateTimeMillis() {
        return lastFenceUpdateTimeMillis;
    }
}
