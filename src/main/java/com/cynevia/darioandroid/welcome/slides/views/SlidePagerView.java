/*
 * Hosts an auto-advancing, endlessly looping ViewPager inside a FrameLayout. setAdapter rebuilds
 * the pager, starts it near the middle of the virtual range, and wires a page listener. That
 * listener reports real slide indices and restarts the SlideHandler timer each time scrolling
 * settles. The SlideHandler calls back through slide, which moves one page forward or back with
 * animation, so the cycle continues until a drag cancels the pending slide. Swiping is enabled,
 * and startSliding has any effect, only when there is more than one slide.
 */
package com.cynevia.darioandroid.welcome.slides.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.cynevia.darioandroid.custom.LockableViewPager;
import com.cynevia.darioandroid.utils.DarioLayoutDirection;
import com.cynevia.darioandroid.welcome.slides.tool.FixedSpeedScroller;
import com.cynevia.darioandroid.welcome.slides.tool.Slidable;
import com.cynevia.darioandroid.welcome.slides.tool.SlideHandler;
import com.cynevia.darioandroid.welcome.slides.tool.SlideLoopPageChangeListener;
import com.cynevia.darioandroid.welcome.slides.tool.SlidePageTransformer;
import com.cynevia.darioandroid.welcome.slides.tool.SlidePagerAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SlidePagerView extends FrameLayout implements Slidable {

    /**
     * Receives real slide indices, from 0 to the page count minus one.
     */
    public interface SlidePagerPageChangeListener {
        void onSlideSelected(int index);
    }

    private SlideHandler mSlideHandler;
    private SlidePagerPageChangeListener mSlidePageChangeListener;

    private ViewPager.OnPageChangeListener internalPageChangeListener;
    /**
     * Replaced by initPager whenever setAdapter runs, so a reference to it must not be kept across
     * adapter changes.
     */
    protected LockableViewPager viewPager;

    public SlidePagerView(Context context) {
        super(context);
        initPager(context);
    }

    public SlidePagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPager(context);
    }

    public SlidePagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPager(context);
    }

    /**
     * Replaces any existing pager with a fresh one while keeping other children above it. Children
     * added later, such as a subclass's inflated layout, are collected after the old pager is
     * removed. They are brought to front in their original order once the new pager is added, so
     * they still draw over the slides.
     */
    protected void initPager(Context context) {
        List<View> indepChildren = null;
        if (viewPager != null) {
            removeView(viewPager);
            int count = getChildCount();
            indepChildren = new ArrayList<>(count);
            for (int i = 0; i < getChildCount(); i++) {
                indepChildren.add(getChildAt(i));
            }
        }
        viewPager = new LockableViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        modifyViewPager(context);

        if (indepChildren != null) {
            for (View child : indepChildren) {
                child.bringToFront();
            }
        }
    }

    /**
     * Swaps ViewPager's private scroller, through reflection, for a FixedSpeedScroller that keeps
     * ViewPager's own static interpolator but uses a one second duration. If a field is missing or
     * inaccessible, the exception is swallowed and the pager keeps its default scroller.
     */
    private void modifyViewPager(Context context) {
        try {
            Field mScrollerField = ViewPager.class.getDeclaredField("mScroller");
            mScrollerField.setAccessible(true);
            Field sInterpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            sInterpolatorField.setAccessible(true);

            Interpolator sInterpolator = (Interpolator) sInterpolatorField.get(null);
            FixedSpeedScroller scroller = new FixedSpeedScroller(context, sInterpolator);
            scroller.setSlidesScrollDuration(1000); //1 second
            mScrollerField.set(viewPager, scroller);
        } catch (Exception e) {
            //silently ignore
        }
    }

    /**
     * Requires at least one page, since the count is used as a divisor. Each call builds a new
     * pager and a new SlideHandler, so nothing is scheduled until startSliding runs or the pager
     * reports idle.
     */
    public void setAdapter(SlidePagerAdapter slidePagerAdapter) {
        initPager(getContext());
        int count = slidePagerAdapter.getRealCount();
        initSlideHandler();

        viewPager.setPagingEnabled(count > 1);
        viewPager.setAdapter(slidePagerAdapter);
        // Picks a start index that is a multiple of count near the middle of the range, so the
        // first real page is 0 and there is room to scroll both ways. With 3 pages, middle is
        // 357913941 and the item is 1073741823, which is 0 modulo 3.
        int middle = Integer.MAX_VALUE / (count * 2);
        // The jump happens before the new listener is added, so this initial selection is not
        // reported to mSlidePageChangeListener.
        viewPager.setCurrentItem(middle * count, false);
        // Passing true draws pages last to first, so the current page stays over the incoming one
        // that the transformer shifts and fades.
        viewPager.setPageTransformer(true, new SlidePageTransformer());

        if(internalPageChangeListener != null) {
            viewPager.removeOnPageChangeListener(internalPageChangeListener);
        }

        internalPageChangeListener = new SlideLoopPageChangeListener(count) {

            @Override
            public void onLoopPageSelected(int position) {
                if(mSlidePageChangeListener != null) {
                    mSlidePageChangeListener.onSlideSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
                // Each settle schedules the next automatic slide after the handler's delay. A user
                // drag cancels it, and the timer restarts once the drag ends and the page settles.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mSlideHandler.start(DarioLayoutDirection.getLayoutDirection());
                } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mSlideHandler.stop();
                }
            }
        };

        viewPager.addOnPageChangeListener(internalPageChangeListener);
    }

    public void setSlidePageChangeListener(SlidePagerPageChangeListener listener) {
        mSlidePageChangeListener = listener;
    }

    /**
     * Starts the first automatic slide; later ones are scheduled by the idle branch of the
     * listener built in setAdapter. Needs setAdapter first, since mSlideHandler is created there.
     */
    public void startSliding() {
        if (viewPager.isPagingEnabled()) {
            mSlideHandler.start(DarioLayoutDirection.getLayoutDirection());
        }
    }

    /**
     * Clearing the old handler cancels its pending slide and drops its reference to this view
     * before the new handler takes over.
     */
    private void initSlideHandler() {
        if (mSlideHandler != null) {
            mSlideHandler.clear();
        }
        mSlideHandler = new SlideHandler();
        mSlideHandler.setSlidable(this);
    }

    public void showNextSlide() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
    }

    public void showPreviousSlide() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
    }

    /**
     * Called by SlideHandler when its delay elapses. Each move is animated, and the idle state
     * that follows schedules the next one.
     */
    @Override
    public void slide(boolean isOppositeDirection) {
        if (isOppositeDirection) {
            showPreviousSlide();
        } else {
            showNextSlide();
        }
    }


}
