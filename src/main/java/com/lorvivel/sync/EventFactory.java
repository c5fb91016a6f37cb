/*
 * Maps an event JSON's "type" to the Event subclass that parses it. Returns null for a missing
 * type, for "dailySummary" and for any type it does not recognise.
 */
package com.lorvivel.sync;

import android.content.Context;

import org.json.JSONObject;

/**
 * Factory class to build Corresponding event object by the event type.
 */
public final class EventFactory {

    /**
     * Tests run in order and the first match wins. Most use case-insensitive equality, but walk,
     * bicycling and running are case-sensitive substring checks: "brisk_walk" goes to WalkEvent,
     * while "Walking" matches nothing and returns null. A type containing both "walk" and
     * "running" goes to WalkEvent because walk is checked first.
     */
    @SuppressWarnings("PMD.NPathComplexity")
    public static Event create(Context context, JSONObject eventJson) {
        String type = eventJson.optString("type", null);
        if (type != null) {
            if (type.equalsIgnoreCase("feedback")) {
                return new ModifiedItemWrapper(context, eventJson);
            } else if (type.equalsIgnoreCase("exercise")) {
                return new PlainItem(context, eventJson);
            } else if (type.equalsIgnoreCase("dailySummary")) {
                // dailySummary is recognised only to be dropped; Event's sub-event loop skips the
                // null.
                return null;
            } else if (type.equalsIgnoreCase("driving")) {
                // "driving" and "public_transport" share GeolocationItemVariant, and both
                // notification directions share NotificationItem.
                return new GeolocationItemVariant(context, eventJson);
            } else if (type.contains("walk")) {
                return new WalkEvent(context, eventJson);
            } else if (type.contains("bicycling")) {
                return new GeolocationItem(context, eventJson);
            } else if (type.contains("running")) {
                return new StatusEvent(context, eventJson);
            } else if (type.equalsIgnoreCase("sleeping")) {
                return new SleepData(context, eventJson);
            } else if (type.equalsIgnoreCase("place")) {
                return new PlaceEvent(context, eventJson);
            } else if (type.equalsIgnoreCase("offline")) {
                return new ActivityEvent(context, eventJson);
            } else if (type.equalsIgnoreCase("date_seperator")) {
                return new DateSeparatorItem(context, eventJson);
            } else if (type.equalsIgnoreCase("user_creation")) {
                return new UserCreationEvent(context, eventJson);
            } else if (type.equalsIgnoreCase("weight")) {
                return new WeightEvent(context, eventJson);
            } else if (type.equalsIgnoreCase("transit")) {
                return new TransitEvent(context, eventJson);
            } else if (type.equalsIgnoreCase("public_transport")) {
                return new GeolocationItemVariant(context, eventJson);
            } else if (type.equalsIgnoreCase("ratatouill_event")) {
                return new RatatouilleEventItem(context, eventJson);
            } else if (type.equalsIgnoreCase("outgoing_notification")) {
                return new NotificationItem(context, eventJson);
            } else if (type.equalsIgnoreCase("incoming_notification")) {
                return new NotificationItem(context, eventJson);
            }
        }
        return null;
    }

}
