package com.lorvivel.sync;

import android.support.annotation.NonNull;

import com.lorvivel.networkproxy.sync.SyncType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * One sync call covering several types. Each request gets its own random requestId.
 */
public final class SyncRequest {
    public UuidCallback listener;
    public boolean force;
    public UUID requestId = UUID.randomUUID();
    public ArrayList<SyncType> types;

    private SyncRequest(boolean force, SyncType... types) {
        this.force = force;
        // The varargs are copied into a new list, so the request owns its list of types.
        this.types = new ArrayList(types.length);
        this.types.addAll(Arrays.asList(types));
    }

    public SyncRequest(boolean force, UuidCallback listener, @NonNull SyncType... types) {
        this(force, types);
        this.listener = listener;
    }
}
