/*
 * Plain holder that pairs an element id with the trigger and clear events and a list of integers.
 */
package com.cynevia.darioandroid.usage_reminders.model;

import com.cynevia.darioandroid.usage_reminders.events.EventEntity;

import java.util.LinkedList;
import java.util.List;

public class UsageReminderEntity {

    private String elementId;
    private List<Integer> numTimesTriggerUntilShowArray;
    private EventEntity clearEvent;
    private EventEntity triggerEvent;

    public UsageReminderEntity(String elementId, EventEntity clearEvent, EventEntity triggerEvent, List<Integer> numTimesTriggerUntilShowArray){
        this.elementId = elementId;
        this.clearEvent = clearEvent;
        this.triggerEvent = triggerEvent;
        this.numTimesTriggerUntilShowArray = numTimesTriggerUntilShowArray;
    }

    {
        // Instance initializers run before the constructor body, so these defaults are always
        // overwritten by the constructor arguments, including null.
        elementId = "";
        numTimesTriggerUntilShowArray = new LinkedList<Integer>();
    }

    public String getElementId() {
        return elementId;
    }

    public EventEntity getTriggerEvent() {
        return triggerEvent;
    }

    public EventEntity getClearEvent() {
        return clearEvent;
    }

    public List<Integer> getNumTimesTriggerUntilShowArray() {
        return numTimesTriggerUntilShowArray;
    }

    /**
     * Stores the given list itself, not a copy, so the caller and this object share it.
     */
    public void setNumTimesTriggerUntilShowArray(List<Integer> numTimesTriggerUntilShowArray) {
        this.numTimesTriggerUntilShowArray = numTimesTriggerUntilShowArray;
    }
}
