/*
 * Callback pair reporting when the right-hand sliding pane opens and when it closes.
 */
package com.cynevia.darioandroid.slidingpane;

public interface SlideOpenListener {
    public void onRightSlideOpen();
    public void onRightSlideClose();
}
