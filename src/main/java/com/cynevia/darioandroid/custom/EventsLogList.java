/*
 * A ListView that draws a pinned section header over its rows. The required EventsLogAdapter
 * reports, for the first visible position, whether the header is hidden, shown, or being pushed
 * up, and it fills in the header view. The header is not a child, so the list measures and lays it
 * out itself and draws it after the rows in dispatchDraw. The adapter is also registered as the
 * scroll listener.
 */
package com.cynevia.darioandroid.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class EventsLogList extends ListView {

    public static final String TAG = "EventsLogList";
    private View mHeaderView;
    private boolean mHeaderViewVisible;

    private EventsLogAdapter adapter;
    private int mHeaderViewWidth;

    private int mHeaderViewHeight;

    /**
     * The header is not added as a child; requestLayout makes the next measure and layout pass
     * size and place it.
     */
    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // The header is measured with the list's own measure specs.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /**
     * Requires an adapter whenever a header is set. State 0 hides the header, 1 pins it at the top
     * fully opaque, and 2 slides it up under the next section. Any other value leaves visibility
     * unchanged.
     */
    public void configureHeaderView(int position) {
        if (mHeaderView == null) {
            return;
        }

        int state = adapter.getPinnedHeaderState(position);
        switch (state) {
            // header gone
            case 0:
                mHeaderViewVisible = false;
                break;
            // header visible
            case 1:
                adapter.configurePinnedHeader(mHeaderView, position, 0xFF);
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                mHeaderViewVisible = true;
                break;
            // header pushed up by the next section
            case 2:
                View firstView = getChildAt(0);
                // Without a first child, state 2 changes nothing.
                if (firstView != null) {
                    int bottom = firstView.getBottom();
                    int headerHeight = mHeaderView.getHeight();
                    int y;
                    int alpha;
                    // With a header height of 40 and a first row bottom of 30, y = -10 and alpha =
                    // 255 * 30 / 40 = 191 in integer maths. The header is drawn 10 pixels higher
                    // and partly transparent.
                    if (bottom < headerHeight) {
                        y = (bottom - headerHeight);
                        alpha = 0xFF * (headerHeight + y) / headerHeight;
                    } else {
                        y = 0;
                        alpha = 0xFF;
                    }
                    adapter.configurePinnedHeader(mHeaderView, position, alpha);
                    if (mHeaderView.getTop() != y) {
                        mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                    }
                    mHeaderViewVisible = true;
                }
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the rows so it paints over them.
        if (mHeaderViewVisible) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    public EventsLogList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventsLogList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // instanceof is false for null, so a null adapter is rejected too.
        if (!(adapter instanceof EventsLogAdapter)) {
            throw new IllegalArgumentException(EventsLogList.class.getSimpleName() + " must use adapter of type " + EventsLogAdapter.class.getSimpleName());
        }

        // Ensure the list view handles scrolling events so the header view can be updated.
        if (this.adapter != null) {
            // The previous adapter stops receiving scroll events before the new one replaces it.
            setOnScrollListener(null);
        }
        this.adapter = (EventsLogAdapter) adapter;
        setOnScrollListener(this.adapter);

        // Temporarily add a footer view while the adapter is set
        View footerView = new View(getContext());
        // ListView wraps the adapter in a HeaderViewListAdapter when footers exist at setAdapter
        // time. The throwaway footer forces that wrapping, and removing it afterwards keeps the
        // wrapper, so footers can still be added later.
        super.addFooterView(footerView);
        super.setAdapter(adapter);

        super.removeFooterView(footerView);
    }

    @Override
    public EventsLogAdapter getAdapter() {
        return adapter;
    }

}
