/*
 * Sends to Facebook's AppEventsLogger only the events listed in the translation table, after
 * translating their names and params.
 */
package com.cynevia.darioandroid.analytics;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.util.Map;

class FacebookEventLogger {

    private final AppEventsLogger facebookEventLogger;


    FacebookEventLogger(Context context) {
        facebookEventLogger = AppEventsLogger.newLogger(context);

    }

    void logEvents(String eventName, Map<String, String> params) {

        // Events without a table entry stop here, so translateEvent's fallback is never reached
        // from this logger.
        if (!AnalyticsToFacebookEventHandler.isAllowed(eventName,params)) {
            return;
        }

        AnalyticsToFacebookEventHandler.FacebookEvent translatedEvent = AnalyticsToFacebookEventHandler.translateEvent(eventName,params);

        DarioUtils.log("event sent to facebook: "+ translatedEvent.toString());
        try {
            // Null params choose the name-only logEvent overload; otherwise the Bundle is sent as
            // well.
            if(translatedEvent.facebookEventParams() == null) {
                facebookEventLogger.logEvent(translatedEvent.facebookEventName());
            }
            else {
                facebookEventLogger.logEvent(translatedEvent.facebookEventName(), translatedEvent.facebookEventParams());
            }

        }
        catch (Exception e) {

        }
    }
}
