package com.cynevia.darioandroid.slidingpane;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The main screen's sliding layout: the support library's pane layout, where the left menu
 * pane slides open only while sliding is allowed. The tab layout has no right (notifications)
 * pane, so the right-pane calls find it closed and leave the layout as it is.
 */
public class SlidingPaneLayout extends android.support.v4.widget.SlidingPaneLayout {

    private boolean mSlideAllowed = true;
    private boolean mLeftSlideAllowed = true;
    private boolean mRightSlideAllowed = true;
    private boolean mSlideFunctionDisabled;
    private PanelSlideListener mPanelSlideListener;
    private Runnable mOnPanelCloseListener;

    public SlidingPaneLayout(Context context) {
        this(context, null);
    }

    public SlidingPaneLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setPanelSlideListener(new PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                if (mPanelSlideListener != null) {
                    mPanelSlideListener.onPanelSlide(panel, slideOffset);
                }
            }

            @Override
            public void onPanelOpened(View panel) {
                if (mPanelSlideListener != null) {
                    mPanelSlideListener.onPanelOpened(panel);
                }
            }

            @Override
            public void onPanelClosed(View panel) {
                if (mPanelSlideListener != null) {
                    mPanelSlideListener.onPanelClosed(panel);
                }
                if (mOnPanelCloseListener != null) {
                    mOnPanelCloseListener.run();
                }
            }
        });
    }

    @Override
    public void setPanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListener = listener;
    }

    public void setOnPanelCloseListener(Runnable listener) {
        mOnPanelCloseListener = listener;
    }

    public void setSlideAllowed(boolean allowed) {
        mSlideAllowed = allowed;
    }

    public boolean getSlideAllowed() {
        return mSlideAllowed;
    }

    public void setLeftSlideAllowed(boolean allowed) {
        mLeftSlideAllowed = allowed;
    }

    public void setRightSlideAllowed(boolean allowed) {
        mRightSlideAllowed = allowed;
    }

    /**
     * Sliding stays off for the life of this layout.
     */
    public void disableSlideFunction() {
        mSlideFunctionDisabled = true;
    }

    private boolean isLeftSlidingPermitted() {
        return mSlideAllowed && mLeftSlideAllowed && !mSlideFunctionDisabled;
    }

    public boolean isLeftPaneOpen() {
        return isOpen();
    }

    public boolean isRightPaneOpen() {
        return false;
    }

    public void smoothSlideOpenRight() {
        // no right pane in this layout
    }

    @Override
    public void smoothSlideOpen() {
        if (isLeftSlidingPermitted()) {
            openPane();
        }
    }

    /**
     * Closes the open pane even while sliding is not allowed.
     */
    public void smoothSlideClosedAnyway() {
        closePane();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isOpen() && !isLeftSlidingPermitted()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isOpen() && !isLeftSlidingPermitted()) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
