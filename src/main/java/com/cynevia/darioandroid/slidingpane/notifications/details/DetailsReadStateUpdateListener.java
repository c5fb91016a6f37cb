/*
 * Callback the details buttons call before running an action, so the owner can mark the item read.
 */
package com.cynevia.darioandroid.slidingpane.notifications.details;

public interface DetailsReadStateUpdateListener {
    void updateReadState();
}
