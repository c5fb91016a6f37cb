package com.cynevia.darioandroid.custom.pageindicator;

import android.content.Context;
import android.view.View;

/**
 * Interface that defines how to draw element(view) of PageIndicatorView
 * It is requires to pass instance of class implementing this interface to PageIndicatorView
 * in method initialize()
 * Look at CircleIndicatorViewDescriber for default implementation.
 */

public interface IndicatorViewDescriber<T extends View> {
    /**
     * Called once per element; the results are added to PageIndicatorView in order.
     */
    T createView(Context context);

    void selectView(T view);

    void deselectView(T view);

    /**
     * Gap in pixels between elements; zero or less makes PageIndicatorView spread them evenly with
     * weighted spaces.
     */
    int getViewsMargin(Context context);
}
