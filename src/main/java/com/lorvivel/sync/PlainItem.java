/*
 * Event subtype with no fields of its own; it only forwards construction to Event.
 */
package com.lorvivel.sync;

import android.content.Context;

import org.json.JSONObject;

final public class PlainItem extends Event {
    public PlainItem(Context context, JSONObject jsonObject) {
        super(context, jsonObject);
    }
}
