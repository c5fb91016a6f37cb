/*
 * Event type with no data of its own beyond the base event.
 */
package com.cynevia.darioandroid.database.event;

public class DarioUnsupportedDeviceEvent extends DarioEventBase {
}
