/*
 * Read side of the tooltip settings plus the view itself; getVisibility and getViewTreeObserver
 * are met by View's own methods.
 */
package com.cynevia.darioandroid.custom.base;

import android.view.View;
import android.view.ViewTreeObserver;

public interface IToolTipView extends MultiClickView {

    int getVisibility();

    boolean getIsCircular();

    int getmGravity();

    String getmIdOfView();

    float getmOverlayOffset();

    View getView();

    ViewTreeObserver getViewTreeObserver();
}
