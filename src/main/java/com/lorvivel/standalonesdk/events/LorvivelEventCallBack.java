package com.lorvivel.standalonesdk.events;

/**
 * Told when a push carries an event the app subscribed to.
 */
public interface LorvivelEventCallBack {

    void lorvivelEventDetected(LorvivelEvent event);
}
