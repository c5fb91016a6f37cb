/*
 * Second concrete subclass of GeolocationItemBase with no additions; it only forwards the JSON to
 * the base.
 */
package com.lorvivel.sync;

import android.content.Context;

import org.json.JSONObject;

final public class GeolocationItemVariant extends GeolocationItemBase {
    public GeolocationItemVariant(Context context, JSONObject json) {
        super(context, json);
    }
}
