/*
 * Transit event that passes the context and JSON straight to GeolocationItemBase, adding nothing
 * of its own.
 */
package com.lorvivel.sync;

import android.content.Context;

import org.json.JSONObject;

/**
 * A transit event.
 */
public final class TransitEvent extends GeolocationItemBase {

    public TransitEvent(Context context, JSONObject jsonBody) {
        super(context, jsonBody);
    }

}
