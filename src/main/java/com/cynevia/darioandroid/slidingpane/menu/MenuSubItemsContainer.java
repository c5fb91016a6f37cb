/*
 * Vertical LinearLayout that holds menu sub-item views and animates its own height between
 * collapsed and expanded. Each added child adds its height to a running total, and expand uses
 * that total as its animation target. Collapse shrinks the view from its current height to zero.
 * Both animations write to layout params that are captured in a posted runnable after
 * construction, so they must not run before the view is attached and that runnable has finished.
 */
package com.cynevia.darioandroid.slidingpane.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.cynevia.darioandroid.R;

public class MenuSubItemsContainer extends LinearLayout{

    private int mDefaultItemHeight;
    private ViewGroup.LayoutParams mLayoutParams;
    private static final int EXPAND_DURATION = 300;
    /**
     * Sum of the heights passed to addSubItemView since the last removeAllViews; expand grows
     * toward this value.
     */
    private int mContainerHeight;

    public MenuSubItemsContainer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        mDefaultItemHeight = (int) getResources().getDimension(R.dimen.menu_sub_item_height);
        // Layout params exist only once the view has a parent, so they are read in a posted
        // runnable instead of in the constructor.
        post(new Runnable() {
            @Override
            public void run() {
                mLayoutParams = getLayoutParams();
            }
        });
    }

    public void collapse() {
        final int initialHeight = getHeight();

        Animation a = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height is set to exactly 0, so integer truncation during
                // the animation cannot leave a sliver showing.
                if(interpolatedTime == 1){
                    mLayoutParams.height = 0;
                }else{

                    // Linear shrink: with initialHeight 300 and interpolatedTime 0.5, the height
                    // becomes 300 - 150 = 150.
                    mLayoutParams.height = initialHeight - (int)(initialHeight * interpolatedTime);
                }
                requestLayout();
            }
        };

        a.setDuration(EXPAND_DURATION);
        startAnimation(a);
    }

    public void expand() {
        expand(null);
    }

    public void expand(final Runnable transformationListener) {
        final int initialHeight = getHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Grows from the current height toward mContainerHeight, for example from 0 toward
                // 240 at time 0.25 gives 60. On the last frame it switches to WRAP_CONTENT, so
                // children that change size later are not clipped.
                mLayoutParams.height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : initialHeight + (int)((mContainerHeight - initialHeight) * interpolatedTime);
                requestLayout();

                // The listener runs on every animation frame, not only when the animation ends.
                if(transformationListener != null){
                    transformationListener.run();
                }
            }
        };

        a.setDuration(EXPAND_DURATION);
        startAnimation(a);
    }


    public void addSubItemView(View subItemView) {
        addSubItemView(subItemView, mDefaultItemHeight);
    }

    public void addSubItemView(View subItemView, int itemHeight) {
        // Each child fills the container's width and takes the given fixed height, which is the
        // same value added to the running total.
        addView(subItemView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        mContainerHeight += itemHeight;
    }

    @Override
    public void removeAllViews() {
        mContainerHeight = 0;
        if(getChildCount() > 0){
            super.removeAllViews();
        }
    }

    public int getContainerHeight() {
        return mContainerHeight;
    }
}
