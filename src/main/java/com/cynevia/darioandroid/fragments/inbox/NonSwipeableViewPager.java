package com.cynevia.darioandroid.fragments.inbox;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NonSwipeableViewPager  extends ViewPager {

    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Never intercept touches, so pages can't be swiped
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
