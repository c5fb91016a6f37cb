/*
 * Bridges page script to AppsFlyer event tracking. A WebView calls trackEvent with an event name
 * and a JSON object string, and the string is flattened into a key/value map that goes to
 * AppsFlyerLib with the stored context.
 */
package com.cynevia.darioandroid.externallink;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerTrackerJsInterface {

    private Context context;

    /**
     * Package-private, and ExternalLinkActivity passes it the application context.
     */
    AppsFlyerTrackerJsInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void trackEvent(String eventName, String values) {
        Map<String, Object> eventValues = null;

        try{
            // A null or malformed JSON string leaves the map null, and the event is still tracked.
            // For example, {"a":1} becomes a map of a to 1.
            if (values != null) {
                JSONObject jsonObj = new JSONObject(values);
                eventValues = new HashMap<>();
                Iterator<?> keys = jsonObj.keys();

                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    // opt keeps each value in its JSON type, such as a number or a nested object.
                    eventValues.put(key, jsonObj.opt(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppsFlyerLib.getInstance().trackEvent(context, eventName, eventValues);
    }
}
