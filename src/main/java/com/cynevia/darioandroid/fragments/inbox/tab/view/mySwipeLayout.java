package com.cynevia.darioandroid.fragments.inbox.tab.view;

import android.content.Context;
import android.util.AttributeSet;

import com.chauthai.swipereveallayout.SwipeRevealLayout;

/**
 * The swipe-to-reveal row of an inbox message (R.id.swipe_layout), which the list's binder
 * helper keeps one-open-at-a-time.
 */
public class mySwipeLayout extends SwipeRevealLayout {

    public mySwipeLayout(Context context) {
        super(context);
    }

    public mySwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
