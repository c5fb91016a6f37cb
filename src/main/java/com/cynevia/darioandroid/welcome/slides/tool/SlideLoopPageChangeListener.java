/*
 * Turns the pager's virtual positions into real slide indices by taking them modulo the page
 * count, and passes those indices to onLoopPageSelected. Subclasses must also supply
 * onPageScrollStateChanged.
 */
package com.cynevia.darioandroid.welcome.slides.tool;

import android.support.v4.view.ViewPager;

public abstract class SlideLoopPageChangeListener implements ViewPager.OnPageChangeListener {
    private int mCurrentPageIndex;
    private int mPreviousPageIndex;
    private int mPagesCount;

    public SlideLoopPageChangeListener(int pageCount) {
        super();
        mPagesCount = pageCount;
    }

    /**
     * With 3 pages, virtual position 1073741825 maps to slide 2; the count must be nonzero.
     */
    private int realPosition(int position) {
        return (position % mPagesCount);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // it's not so interesting
    }

    @Override
    public void onPageSelected(int position) {
        mPreviousPageIndex = mCurrentPageIndex;
        mCurrentPageIndex = position;

        onLoopPageSelected(realPosition(position));
    }

    public abstract void onLoopPageSelected(int position);
}
