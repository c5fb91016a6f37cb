/*
 * Holds one process-wide Otto Bus, created when the class loads and returned by every getInstance
 * call.
 */
package com.cynevia.darioandroid.crosslibtools.eventBus;

import com.squareup.otto.Bus;

public class DarioEventBus {

    private static Bus ourInstanceMainOnly = new Bus();

    public static Bus getInstance() {
        return ourInstanceMainOnly;
    }

    private DarioEventBus() {
    }
}
