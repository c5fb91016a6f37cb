/*
 * JSON status event that passes its context and data straight to GeolocationItemBase.
 */
package com.lorvivel.sync;

import android.content.Context;

import org.json.JSONObject;

public final class StatusEvent extends GeolocationItemBase {
    public StatusEvent(Context context, JSONObject event) {
        super(context, event);
    }
}
