/*
 * Event subtype whose no-argument constructor sets type to "date_seperator"; the JSON constructor
 * defers to Event.
 */
package com.lorvivel.sync;

import android.content.Context;

import org.json.JSONObject;

final public class DateSeparatorItem extends Event {
    public DateSeparatorItem() {
        super();
        type = "date_seperator";
    }

    public DateSeparatorItem(Context context, JSONObject json) {
        super(context, json);
    }
}
