package com.cynevia.darioandroid.welcome.slides.event;

/**
 * Event class to send analytics event when user visit some welcome page
 */

public final class WelcomeAnalPageVisitedEvent {

    /**
     * Stored unchanged, so it uses whatever position scheme the caller passes.
     */
    private int visitedPage;

    public WelcomeAnalPageVisitedEvent(int position) {
        this.visitedPage = position;
    }

    public int getVisitedPage() {
        return visitedPage;
    }
}
