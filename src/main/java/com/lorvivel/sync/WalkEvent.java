package com.lorvivel.sync;

import android.content.Context;

import org.json.JSONObject;

/**
 * A Walk activity event. WalkEvent extend from {@link GeolocationItemBase}
 */
public final class WalkEvent extends GeolocationItemBase {

    /**
     * Adds no fields; all parsing happens in GeolocationItemBase.
     */
    public WalkEvent(Context context, JSONObject jsonBody) {
        super(context, jsonBody);
    }

}
