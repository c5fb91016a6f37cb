/*
 * A final class with no fields, so an instance carries nothing but its type.
 */
package com.cynevia.darioandroid.fragments.header.eventBusEvents;

public final class ShareScreenClickedEvent
{
}
