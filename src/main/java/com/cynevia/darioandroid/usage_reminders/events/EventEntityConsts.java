/*
 * JSON field names used by the event serializer and the factory.
 */
package com.cynevia.darioandroid.usage_reminders.events;

public class EventEntityConsts {
    public static String arg1 = "arg1";
    public static String param = "param";
    public static String type = "type";
}
