package com.cynevia.darioandroid.fragments.order.deprecated;

/**
 * Implemented by OrderFragment, which passes itself to OrderObserverController.
 */
interface OrderEventsObserver {

    /**
     * Called when the user region was changed.
     */
    void onRegionChanged(String regionKey);

    /**
     * Called when the panel starts to slide.
     */
    void onPanelSlide();

}
