/*
 * Converts strings received from outside into SyncSource and SyncType values, logging any name
 * that matches no constant under the SYNC_MANAGER category.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;

public final class SyncHelper {

    public static SyncSource parseSyncSource(final Context context,
                                             final String incomingSyncString,
                                             SyncSource defaultSyncSource) {
        // Null or "" returns defaultSyncSource. A non-empty unknown name returns
        // ErrorCantExtractSource instead, and matching is case-sensitive.
        if(!TextUtils.isEmpty(incomingSyncString)) {
            try {
                return SyncSource.valueOf(incomingSyncString);
            } catch (IllegalArgumentException e) {
                Logger.logException(context, Logger.Level.ERROR, Logger.Category.SYNC_MANAGER,
                        "SyncHelper", "getSyncSource", e);
                return SyncSource.ErrorCantExtractSource;
            }
        }
        return defaultSyncSource;
    }

    public static SyncType[] parseSyncTypes(final Context context, final String[] incomingSyncTypes) {
        if (incomingSyncTypes == null) {
            return new SyncType[0];
        }

        SyncType[] syncTypes = new SyncType[incomingSyncTypes.length];
        try {
            for (int i = 0; i < incomingSyncTypes.length; i++) {
                // Locale.ROOT keeps uppercasing independent of the device locale, so "i" maps to
                // "I" even under a Turkish locale; "foo" becomes "FOO".
                syncTypes[i] = SyncType.valueOf(incomingSyncTypes[i].toUpperCase(Locale.ROOT));
            }
        } catch (IllegalArgumentException e) {
            Logger.logException(context, Logger.Level.ERROR, Logger.Category.SYNC_MANAGER,
                    "SyncHelper", "getSyncTypes", e);
            syncTypes = new SyncType[0];
        }
        return syncTypes;
    }
}
