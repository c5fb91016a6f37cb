/*
 * Hosts a wheel rebuilt on every adapter change: setViewAdapter clears children, inflates a new
 * wheel from the stored layout id, adds it and binds the adapter. setWheelLayoutId must come
 * first. Calls on the wheel do nothing before an adapter is set, and listeners are not carried
 * over to a rebuilt wheel.
 */
package com.cynevia.darioandroid.custom.HorizontalWheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.FloatRuleAdapter;

public class WheelHorizontalViewWithReinitableAdapter extends FrameLayout {
    private AbstractWheel mAbstractWheel;
    private int mWheelLayoutId;

    public WheelHorizontalViewWithReinitableAdapter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelHorizontalViewWithReinitableAdapter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setViewAdapter(FloatRuleAdapter adapter) {
        removeAllViews();
        // The layout's root must be an AbstractWheel; with a null root, addView gives it this
        // FrameLayout's default params.
        mAbstractWheel = (AbstractWheel) inflate(getContext(), mWheelLayoutId, null);
        addView(mAbstractWheel);
        mAbstractWheel.setViewAdapter(adapter);
    }

    public void setCurrentItem(int currentItem) {
        if (mAbstractWheel != null) {
            mAbstractWheel.setCurrentItem(currentItem);
        }
    }

    public void addChangingListener(OnWheelChangedListener changedListener) {
        if (mAbstractWheel != null) {
            mAbstractWheel.addChangingListener(changedListener);
        }
    }

    public void setWheelLayoutId(int wheelLayoutId) {
        mWheelLayoutId = wheelLayoutId;
    }
}
