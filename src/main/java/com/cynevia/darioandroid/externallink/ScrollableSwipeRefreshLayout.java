package com.cynevia.darioandroid.externallink;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh layout that asks its callback whether the content can still scroll up, so a
 * pull only refreshes when the content is at its top.
 */
public class ScrollableSwipeRefreshLayout extends SwipeRefreshLayout {

    public interface Callback {
        boolean canChildScrollUp();
    }

    private Callback mCallback;

    public ScrollableSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ScrollableSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public boolean canChildScrollUp() {
        return mCallback != null ? mCallback.canChildScrollUp() : super.canChildScrollUp();
    }
}
