/*
 * Declares the post, register and unregister calls that an event bus wrapper must support.
 */
package com.cynevia.darioandroid.crosslibtools.eventBus;

public interface IEventBusWrapper {

    public void post(Object event);

    public void register(Object obj);

    public void unregister(Object obj);
}
