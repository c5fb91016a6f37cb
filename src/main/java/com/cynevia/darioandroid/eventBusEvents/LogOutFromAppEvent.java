/*
 * Empty final class with no state, so an instance carries meaning only through its type.
 */
package com.cynevia.darioandroid.eventBusEvents;

public final class LogOutFromAppEvent {
}
