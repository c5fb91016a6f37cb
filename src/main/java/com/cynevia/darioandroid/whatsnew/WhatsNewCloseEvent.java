package com.cynevia.darioandroid.whatsnew;

/**
 * This is the event fired when "What's New" screen is closed
 */

public final class WhatsNewCloseEvent {

    /**
     * Both are counts, not indices. The activity passes its highest viewed page index plus one as
     * the read count.
     */
    private int totalPagesCount;
    private int readPagesCount;

    public WhatsNewCloseEvent(int readPagesCount, int totalPagesCount) {
        this.readPagesCount = readPagesCount;
        this.totalPagesCount = totalPagesCount;
    }

    /**
     * This method returns the count of read pages in "What's New"
     * @return - the read pages count
     */
    public int getReadPagesCount() {
        return readPagesCount;
    }

    /**
     * This method returns the count of all pages of "What's New" screen
     * @return - the count of all pages of "What's New" screen
     */
    public int getTotalPagesCount() {
        return totalPagesCount;
    }
}
