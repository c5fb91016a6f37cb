package com.cynevia.darioandroid.fragments.navigation.eventBusEvents;

/**
 * Event telling that the screen with the given "screen name"
 * is about to be switched to.
 */
public final class OnNavigatingToScreenEvent {
    /**
     * Public and mutable, so receivers see any later change; null is not rejected.
     */
    public String screenName;

    public OnNavigatingToScreenEvent(String screenName) {
        this.screenName = screenName;
    }
}
