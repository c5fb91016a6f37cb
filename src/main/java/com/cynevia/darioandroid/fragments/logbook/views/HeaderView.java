/*
 * Abstract FrameLayout base for list section headers. Each subclass must report its content height
 * through getContentHeight.
 */
package com.cynevia.darioandroid.fragments.logbook.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class HeaderView extends FrameLayout {
    public HeaderView(Context context) {
        super(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract int getContentHeight();
}
