/*
 * Immutable event carrying the 0 to 4 score picked in the rate popup.
 */
package com.cynevia.darioandroid.popups.rate;

public final class RateEvent {
    private int rate;

    public RateEvent(int rate) {
        this.rate = rate;
    }

    public int getRate() {
        return rate;
    }
}
