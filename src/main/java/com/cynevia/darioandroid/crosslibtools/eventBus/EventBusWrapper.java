/*
 * Provides one shared IEventBusWrapper whose post, register and unregister calls go straight to
 * its own private Otto Bus. That Bus is a different object from the one in DarioEventBus, so
 * events posted through this wrapper reach only subscribers registered through this wrapper.
 */
package com.cynevia.darioandroid.crosslibtools.eventBus;

import com.squareup.otto.Bus;

public class EventBusWrapper implements IEventBusWrapper {

    private static EventBusWrapper ourInstance = new EventBusWrapper();

    private static Bus ourOttoInstance = new Bus();

    public static EventBusWrapper getInstance() {
        return ourInstance;
    }

    private EventBusWrapper() {
    }

    @Override
    public void post(Object event) {
        ourOttoInstance.post(event);
    }

    @Override
    public void register(Object obj) {
        ourOttoInstance.register(obj);
    }

    @Override
    public void unregister(Object obj) {
        ourOttoInstance.unregister(obj);
    }
}
