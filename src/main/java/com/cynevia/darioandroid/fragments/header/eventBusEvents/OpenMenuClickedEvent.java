package com.cynevia.darioandroid.fragments.header.eventBusEvents;

/**
 * Header open menu clicked event.
 *
 * Sent when the open menu control is clicked in the header.
 */
public final class OpenMenuClickedEvent
{
}
