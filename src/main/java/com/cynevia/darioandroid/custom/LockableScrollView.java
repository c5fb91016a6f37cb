package com.cynevia.darioandroid.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class LockableScrollView extends ScrollView
{
    // true if we can scroll (not locked)
    // false if we cannot scroll (locked)
    private boolean mIsScrollEnabled = true;

    private LinearLayoutWithAllTouchListener.AllTouchListener mAllTouchListener;

    public LockableScrollView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public LockableScrollView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    public void setScrollEnabled(final boolean value)
    {
        mIsScrollEnabled = value;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev)
    {
        // When locked, ACTION_DOWN is refused. The framework then sends the rest of that gesture
        // elsewhere, so no scroll can start. Later actions always reach the superclass.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            // if we can scroll pass the event to the superclass
            return mIsScrollEnabled && super.onTouchEvent(ev);
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev)
    {
        // Don't do anything with intercepted touch events if we are not scrolling
        return mIsScrollEnabled && super.onInterceptTouchEvent(ev);
    }

    public void setAllTouchListener(final LinearLayoutWithAllTouchListener.AllTouchListener listener) {
        mAllTouchListener = listener;
    }

    /**
     * The listener sees every event that reaches this view, including ones a child later consumes.
     * It runs before normal dispatch.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mAllTouchListener != null) {
            mAllTouchListener.onTouch(ev);
        }

        return super.dispatchTouchEvent( ev );
    }
}
