/*
 * ListView that draws a pinned section header over its rows. The list measures and lays out the
 * header view itself instead of adding it as a child, then draws it after the rows in dispatchDraw
 * so it appears on top. On each layout, the adapter, which must be an EventsLogAdapter that also
 * implements AbsListView.OnScrollListener, reports a pinned state for the first visible position,
 * and configureHeaderView shows, hides or slides the header to match. An optional runnable is
 * posted after each layout.
 */
package com.cynevia.darioandroid.fragments.logbook.list.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cynevia.darioandroid.fragments.logbook.views.HeaderView;

public class EventsLogList<E extends HeaderView> extends ListView
{

	public static final String TAG = "EventsLogList";

	private E mHeaderView;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;
	/**
	 * Set by configureHeaderView, and dispatchDraw draws the header only while it is true; states
	 * other than 0, 1 and 2 leave it unchanged.
	 */
	private boolean mHeaderViewVisible;
	private Runnable mOnLayoutListener;
	private EventsLogAdapter<View, E> adapter;

	public void setPinnedHeaderView(E view) {
		mHeaderView = view;

		// Disable vertical fading when the pinned header is present
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header uses the list's own measure specs, so it can be as wide as the list.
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
		if(mOnLayoutListener != null)
		{
			// Posted rather than run directly, so the runnable executes after the current layout
			// pass has finished.
			post(mOnLayoutListener);
		}
	}

	public void setOnLayoutListener(Runnable onLayoutListener)
	{
		mOnLayoutListener = onLayoutListener;
	}

	public void configureHeaderView(int position) {
		if (mHeaderView == null) {
			return;
		}

		// Requires setAdapter to have been called, since the pinned state comes from the adapter.
		int state = adapter.getPinnedHeaderState(position);
		switch (state) {
			// header gone
			case 0: {
				mHeaderViewVisible = false;
				break;
			}

			// header visible
			case 1: {
				adapter.configurePinnedHeader(mHeaderView, position, 255);
				if (mHeaderView.getTop() != 0) {
					mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
				}
				mHeaderViewVisible = true;
				break;
			}

			// header pushed up by the next section
			case 2: {
				View firstView = getChildAt(0);
				if (firstView != null) {
					int bottom = firstView.getBottom();
					int headerHeight = mHeaderView.getContentHeight();
					int y;
					int alpha;
					// Example: headerHeight 40 and bottom 30 give y = -10 and alpha = 255 * 30 /
					// 40 = 191, so the header slides up and fades as the next section approaches.
					if (bottom < headerHeight) {
						y = (bottom - headerHeight);
						alpha = 255 * (headerHeight + y) / headerHeight;
					} else {
						y = 0;
						alpha = 255;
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
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			// Drawn after the rows so it covers them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	public EventsLogList(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public EventsLogList(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		if(!(adapter instanceof EventsLogAdapter))
		{
			throw new IllegalArgumentException(EventsLogList.class.getSimpleName() + " must use adapter of type " + EventsLogAdapter.class.getSimpleName());
		}

		this.adapter = (EventsLogAdapter)adapter;


		// The adapter must also implement AbsListView.OnScrollListener, or this cast throws
		// ClassCastException.
		setOnScrollListener((AbsListView.OnScrollListener) adapter);

		// Set a footer to list view
		View footer = new View(getContext());
		// A temporary footer present during super.setAdapter makes ListView wrap the adapter with
		// header and footer support; it is removed right afterwards.
		super.addFooterView(footer);

		super.setAdapter(adapter);

		super.removeFooterView(footer);
	}

	@Override
	public EventsLogAdapter getAdapter()
	{
		// Returns the unwrapped EventsLogAdapter, not any wrapper the ListView may hold.
		return adapter;
	}
}
