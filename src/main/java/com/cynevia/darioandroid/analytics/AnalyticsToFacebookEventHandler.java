/*
 * Turns app analytics events, each a name plus string params, into Facebook events using a fixed
 * static table built once when the class loads. Table keys are AnalyticsEvent values, and their
 * equality compares the name and the whole params map. An event therefore matches only when its
 * params equal the registered ones exactly; for example, register_requested_action matches only
 * with exactly {result=pass}. isAllowed decides whether an event is forwarded at all.
 * translateEvent returns the table entry, or else the same name with its params turned into a
 * Bundle.
 */
package com.cynevia.darioandroid.analytics;

import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

class AnalyticsToFacebookEventHandler {
    private static final HashMap<AnalyticsEvent,FacebookEvent> mappedAnalyticsEventsToFacebookEventsName = new HashMap<>();
    static {
        {
            // Each block builds its own params map: AnalyticsEvent.create copies it for the key,
            // and convertHashMapToBundle copies it again into the Facebook event's Bundle.
            HashMap<String,String> eventParams = new HashMap<>();
            eventParams.put("result","pass");
            mappedAnalyticsEventsToFacebookEventsName.put(AnalyticsEvent.create("register_requested_action",eventParams)
                    ,FacebookEvent.create("fb_mobile_complete_registration",convertHashMapToBundle(eventParams)));

        }
        // A null-params key matches only calls made with null params, because an empty map is not
        // equal to null in AnalyticsEvent.equals.
        mappedAnalyticsEventsToFacebookEventsName.put(AnalyticsEvent.create("ShopProducts_screen",null)
                ,FacebookEvent.create("ShopProducts_screen",null));

        {
            HashMap<String,String> eventParams = new HashMap<>();
            eventParams.put("result","pass");
            mappedAnalyticsEventsToFacebookEventsName.put(AnalyticsEvent.create("login_requested_action",eventParams)
            ,FacebookEvent.create("login_succeded",convertHashMapToBundle(eventParams)));

        }
        {
            HashMap<String,String> eventParams = new HashMap<>();
            eventParams.put("result","pass");
            // Both login_requested_action and connect_fb_requested_action with result=pass lead to
            // the same Facebook event name, login_succeded.
            mappedAnalyticsEventsToFacebookEventsName.put(AnalyticsEvent.create("connect_fb_requested_action",eventParams)
            ,FacebookEvent.create("login_succeded",convertHashMapToBundle(eventParams)));

        }

        mappedAnalyticsEventsToFacebookEventsName.put(AnalyticsEvent.create("measurement_manual_done_action",null)
                ,FacebookEvent.create("measurement_manual_done",null));


        mappedAnalyticsEventsToFacebookEventsName.put(AnalyticsEvent.create("measurement_meter_done_action",null)
                ,FacebookEvent.create("measurement_meter_done",null));

    }

    /**
     * Builds a lookup key from the name and params. If the table has no entry, the result keeps
     * the name unchanged and converts the params, so null params give a null Bundle.
     */
    static FacebookEvent translateEvent(String eventName, Map<String, String> params) {
        AnalyticsEvent analyticsEvent  = AnalyticsEvent.create(eventName,params);
        if(mappedAnalyticsEventsToFacebookEventsName.get(analyticsEvent) == null) {
            return FacebookEvent.create(eventName,convertHashMapToBundle(params));
        }
        else {
            return mappedAnalyticsEventsToFacebookEventsName.get(analyticsEvent);
        }

    }

    private static
    @Nullable
    Bundle convertHashMapToBundle(Map<String, String> map) {
        // A null map gives a null Bundle, which makes FacebookEventLogger use the name-only
        // logEvent call.
        if(map==null)return null;
        Bundle mappedParams = new Bundle();
        for (Map.Entry<String,String> entry : map.entrySet()) {
            mappedParams.putString(entry.getKey(),entry.getValue());
        }
        return mappedParams;
    }

    /**
     * The null check runs first because creating an AnalyticsEvent with a null name throws
     * NullPointerException in its constructor.
     */
    static boolean isAllowed(String analyticsEventName, Map<String, String> analyticsEventParams) {
        return analyticsEventName != null &&
                mappedAnalyticsEventsToFacebookEventsName.get(AnalyticsEvent.create(analyticsEventName,analyticsEventParams)) != null;
    }


    static abstract class FacebookEvent {

        abstract String facebookEventName();

        abstract
        @Nullable
        Bundle facebookEventParams();


        static FacebookEvent create(String name, @Nullable Bundle params) {
            return new AutoValue_AnalyticsToFacebookEventHandler_FacebookEvent(name, params);
        }
    }

    static abstract class AnalyticsEvent {

        abstract String analyticsEventName();

        abstract
        @Nullable
        Map<String, String> analyticsEventParams();

        /**
         * Params are copied so that later changes to the caller's map cannot change the equality
         * or hash of a key already stored in the table.
         */
        static AnalyticsEvent create(String name, @Nullable Map<String, String> params) {
            HashMap<String, String> copy;
            if(params != null)
                copy = new HashMap<String, String>(params);
            else copy = null;
            return new AutoValue_AnalyticsToFacebookEventHandler_AnalyticsEvent(name, copy);
        }
    }
}
