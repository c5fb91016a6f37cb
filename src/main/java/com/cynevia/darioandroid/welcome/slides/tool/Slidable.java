/*
 * Lets SlideHandler move a slide view without knowing its type; SlidePagerView treats true as a
 * step back.
 */
package com.cynevia.darioandroid.welcome.slides.tool;

public interface Slidable {
    void slide(boolean isOppositeDirection);
}
