/*
 * Empty marker event signalling a logbook edit action on the event bus.
 */
package com.cynevia.darioandroid.fragments.logbook.eventBusEvent;

public final class LogbookEditActionEvent
{

}
