package com.cynevia.darioandroid.fragments.order.deprecated;

import android.view.ViewGroup;
import android.widget.ScrollView;

public class OrderFragmentScrollController {
    private ScrollView mScrollView;

    public OrderFragmentScrollController(ScrollView scrollView) {
        mScrollView = scrollView;
    }

    /**
     * Scrolls ScrollView to the lowest position after bottom indent
     * is set to scrollBy value.
     * @param scrollBy the bottom margin to apply
     */
    public void scroll(int scrollBy) {
        ((ViewGroup.MarginLayoutParams) mScrollView.getLayoutParams()).bottomMargin = scrollBy;
        // requestLayout applies the new margin; the scroll is posted so it runs after that layout,
        // when the new bottom is known.
        mScrollView.requestLayout();
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Nullifies previous call of scroll(scrollBy) effect:
     * makes bottom indent to be 0 and scroll to top.
     */
    public void restore() {
        ((ViewGroup.MarginLayoutParams) mScrollView.getLayoutParams()).bottomMargin = 0;
        mScrollView.requestLayout();
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                // Returns to the top, not to the position held before scroll.
                mScrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }
}
