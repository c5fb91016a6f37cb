/*
 * Keeps a record of registered fences in private SharedPreferences and starts monitoring for new
 * ones. registerFences skips fences whose key is already stored, saves each new one as
 * NodeLocation JSON, then registers a FenceProvider and starts every provider in
 * DataProviderRegistry. unregisterFence only deletes the stored entry, which lets the same fence
 * be registered and started again later.
 */
package com.lorvivel.sync;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.lorvivel.android.geofence.LorvivelFence;

import java.util.ArrayList;

/**
 * Tracks registered fences in the "com_lorvivel_fence_prefs" preferences, keyed by each fence's fenceKey.
 * Mode 0 there is MODE_PRIVATE.
 */
public final class FenceManager {

    /**
     * Registers a collection of fences
     *
     * @param context The context
     * @param fences Fence objects to be monitored
     */
    @TargetApi(18)
    public static void registerFences(final Context context, @NonNull final LorvivelFence... fences) {
        // A null context makes the whole call a no-op.
        if (context == null) {
            return;
        }
        final Context applicationContext = context.getApplicationContext();
        final ArrayList<LorvivelFence> fencesToStart = new ArrayList<>();
        for (final LorvivelFence fence : fences) {
            // A fence whose key is already stored is skipped and not started again.
            if (!fenceExists(applicationContext, fence)) {
                // store the fence so it is not registered again
                insertFence(applicationContext, fence);
                fencesToStart.add(fence);
            }
        }
        // Nothing is started when every fence was already known.
        if (fencesToStart.size() > 0) {
            DataProviderRegistry registry = DataProviderRegistry.getInstance();
            registry.registerProvider(new FenceProvider(context.getApplicationContext()));
            registry.startAll();
        }
    }

    public static void unregisterFence(final Context context, final String fenceToUnregister) {
        if(context != null && fenceToUnregister != null) {
            // commit() writes synchronously, so the entry is gone before the method returns.
            context.getSharedPreferences("com_lorvivel_fence_prefs", Context.MODE_PRIVATE).edit().remove(fenceToUnregister).commit();
        }
    }

    private static boolean fenceExists(final Context context, final LorvivelFence fence) {
        return context != null
                && fence != null
                && context.getSharedPreferences("com_lorvivel_fence_prefs", Context.MODE_PRIVATE).contains(fence.fenceKey);
    }

    private static void insertFence(final Context context, final LorvivelFence fence) {
        if (context != null && fence != null) {
            final SharedPreferences sharedPreferences = context.getSharedPreferences("com_lorvivel_fence_prefs", Context.MODE_PRIVATE);
            // Repeats the fenceExists check so that direct callers still never overwrite an
            // existing entry.
            if (!sharedPreferences.contains(fence.fenceKey)) {
                final String toJson;
                if (fence == null) {
                    toJson = null;
                } else {
                    NodeLocation nodeLocation = new NodeLocation(fence.latitude, fence.longitude, fence.id,
                            fence.fenceType == LorvivelFence.LorvivelFenceType.ENTERING ? 1 : 0);
                    toJson = nodeLocation.toJson();
                }
                sharedPreferences.edit().putString(fence.fenceKey, toJson).commit();
            }
        }
    }
}
