package com.cynevia.darioandroid.fragments.logbook.eventBusEvent;

//events for event bus
public final class LogbookDeleteActionEvent
{

}
