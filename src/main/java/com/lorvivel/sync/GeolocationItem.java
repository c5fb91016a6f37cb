/*
 * Concrete subclass of GeolocationItemBase that adds nothing; its constructor only forwards the
 * JSON.
 */
package com.lorvivel.sync;

import android.content.Context;

import org.json.JSONObject;

final public class GeolocationItem extends GeolocationItemBase {
  public GeolocationItem(Context context, JSONObject json) {
    super(context, json);
  }
}
