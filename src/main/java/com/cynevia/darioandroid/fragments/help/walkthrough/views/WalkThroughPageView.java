/*
 * A plain FrameLayout page whose init and clear do nothing; it is used directly as the closing
 * page and extended for video pages.
 */
package com.cynevia.darioandroid.fragments.help.walkthrough.views;

import android.content.Context;
import android.widget.FrameLayout;

public class WalkThroughPageView extends FrameLayout {


    public WalkThroughPageView(Context context) {
        super(context);
    }

    public void init() {}
    public void clear() {}
}
