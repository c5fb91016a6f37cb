package com.cynevia.darioandroid.custom.HorizontalWheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.ValidItemsGetter;
import com.cynevia.darioandroid.custom.HorizontalWheel.Adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scrollable wheel of adapter items, horizontal unless the layout sets android:orientation to
 * vertical. The current item sits in the middle; dragging and flinging move it, and the wheel
 * settles on the nearest item. When the adapter is a {@link ValidItemsGetter}, the wheel settles
 * back inside the valid items.
 */
public class AbstractWheel extends View {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int DEFAULT_SCROLL_DURATION = 400;

    private final boolean mVertical;
    private final LinearLayout mItemsLayout;
    private final Map<Integer, View> mItemViews = new HashMap<>();
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> mClickingListeners = new ArrayList<>();

    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean mCyclic;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mScrollOffset;
    private int mLastScrollerPosition;
    private float mLastTouch;
    private float mDownTouch;
    private boolean mIsScrollingPerformed;
    private final int mTouchSlop;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateItems();
        }

        @Override
        public void onInvalidated() {
            invalidateItems();
        }
    };

    public AbstractWheel(Context context) {
        this(context, null);
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mVertical = attrs != null && attrs.getAttributeIntValue(ANDROID_NS, "orientation", LinearLayout.HORIZONTAL)
                == LinearLayout.VERTICAL;
        mItemsLayout = new LinearLayout(context);
        mItemsLayout.setOrientation(mVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ---- adapter and items

    public WheelViewAdapter getViewAdapter() {
        return mAdapter;
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        mItemViews.clear();
        mScrollOffset = 0;
        requestLayout();
        invalidate();
    }

    private void invalidateItems() {
        mItemViews.clear();
        requestLayout();
        invalidate();
    }

    public int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    public int getVisibleItems() {
        return mVisibleItems;
    }

    public void setVisibleItems(int count) {
        mVisibleItems = Math.max(1, count);
        invalidate();
    }

    public boolean isCyclic() {
        return mCyclic;
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public void setInterpolator(Interpolator interpolator) {
        mScroller.forceFinished(true);
        mScroller = new Scroller(getContext(), interpolator);
    }

    // ---- current item

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    public void setCurrentItem(int index, boolean animated) {
        setCurrentItem(index, animated, DEFAULT_SCROLL_DURATION);
    }

    /**
     * Out-of-range indexes wrap on a cyclic wheel and are ignored otherwise.
     */
    public void setCurrentItem(int index, boolean animated, int duration) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!mCyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        if (index == mCurrentItem) {
            return;
        }
        if (animated) {
            int distance = index - mCurrentItem;
            if (mCyclic && Math.abs(distance) > count / 2) {
                distance += distance > 0 ? -count : count;
            }
            startScrolling(distance * getItemSize() - mScrollOffset, duration);
        } else {
            mScrollOffset = 0;
            int old = mCurrentItem;
            mCurrentItem = index;
            notifyChangingListeners(old, mCurrentItem);
            invalidate();
        }
    }

    // ---- listeners

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.remove(listener);
    }

    public void removeAllChangingListeners() {
        mChangingListeners.clear();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.remove(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        mClickingListeners.add(listener);
    }

    public void removeClickingListener(OnWheelClickedListener listener) {
        mClickingListeners.remove(listener);
    }

    public void removeAllListeners() {
        mChangingListeners.clear();
        mScrollingListeners.clear();
        mClickingListeners.clear();
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new ArrayList<>(mChangingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    protected void notifyScrollingListenersAboutStart() {
        for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    public void notifyScrollingListenersAboutEnd() {
        for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    protected void notifyClickListenersAboutClick(int item) {
        for (OnWheelClickedListener listener : new ArrayList<>(mClickingListeners)) {
            listener.onItemClicked(this, item);
        }
    }

    // ---- scrolling

    public void stopScrolling() {
        mScroller.forceFinished(true);
        finishScrolling();
    }

    public void resetScroll() {
        mScroller.forceFinished(true);
        mScrollOffset = 0;
        invalidate();
    }

    private void startScrolling(int distance, int duration) {
        mScroller.forceFinished(true);
        mLastScrollerPosition = 0;
        mScroller.startScroll(0, 0, distance, 0, duration);
        if (!mIsScrollingPerformed) {
            mIsScrollingPerformed = true;
            notifyScrollingListenersAboutStart();
        }
        invalidate();
    }

    /**
     * Moves the wheel by a distance in pixels, passing whole items on to the current item.
     */
    private void doScroll(int delta) {
        int itemSize = getItemSize();
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        mScrollOffset += delta;
        int itemsPassed = mScrollOffset / itemSize;
        int pos = mCurrentItem + itemsPassed;
        if (mCyclic) {
            pos = ((pos % count) + count) % count;
        } else if (pos < 0) {
            itemsPassed = -mCurrentItem;
            pos = 0;
            mScrollOffset = Math.max(mScrollOffset, itemsPassed * itemSize);
        } else if (pos >= count) {
            itemsPassed = count - 1 - mCurrentItem;
            pos = count - 1;
            mScrollOffset = Math.min(mScrollOffset, itemsPassed * itemSize);
        }
        mScrollOffset -= itemsPassed * itemSize;
        if (pos != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = pos;
            notifyChangingListeners(old, mCurrentItem);
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int position = mScroller.getCurrX();
            doScroll(position - mLastScrollerPosition);
            mLastScrollerPosition = position;
            invalidate();
        } else if (mIsScrollingPerformed && mVelocityTracker == null) {
            finishScrolling();
        }
    }

    /**
     * Settles on the nearest item, inside the valid items when the adapter names them.
     */
    private void finishScrolling() {
        int itemSize = getItemSize();
        int target = mCurrentItem + Math.round((float) mScrollOffset / itemSize);
        int count = getItemsCount();
        if (mAdapter instanceof ValidItemsGetter && count > 0) {
            ValidItemsGetter valid = (ValidItemsGetter) mAdapter;
            target = Math.max(valid.getFirstValidItem(), Math.min(target, Math.min(valid.getLastValidItem(), count - 1)));
        }
        if (!mCyclic && count > 0) {
            target = Math.max(0, Math.min(target, count - 1));
        }
        int distance = (target - mCurrentItem) * itemSize - mScrollOffset;
        if (distance != 0 && mScroller.isFinished()) {
            mLastScrollerPosition = 0;
            mScroller.startScroll(0, 0, distance, 0, DEFAULT_SCROLL_DURATION / 2);
            invalidate();
            return;
        }
        mScrollOffset = 0;
        if (mIsScrollingPerformed) {
            mIsScrollingPerformed = false;
            notifyScrollingListenersAboutEnd();
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        float position = mVertical ? event.getY() : event.getX();
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mLastTouch = position;
                mDownTouch = position;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (mLastTouch - position);
                if (delta != 0) {
                    if (!mIsScrollingPerformed) {
                        mIsScrollingPerformed = true;
                        notifyScrollingListenersAboutStart();
                    }
                    mLastTouch = position;
                    doScroll(delta);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mIsScrollingPerformed && Math.abs(position - mDownTouch) < mTouchSlop) {
                    int center = (mVertical ? getHeight() : getWidth()) / 2;
                    int offset = Math.round((position - center) / getItemSize());
                    notifyClickListenersAboutClick(mCurrentItem + offset);
                } else {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    int velocity = (int) -(mVertical ? mVelocityTracker.getYVelocity() : mVelocityTracker.getXVelocity());
                    mLastScrollerPosition = 0;
                    int count = getItemsCount();
                    int size = getItemSize();
                    int min = mCyclic ? Integer.MIN_VALUE / 2 : -mCurrentItem * size - mScrollOffset;
                    int max = mCyclic ? Integer.MAX_VALUE / 2 : (count - 1 - mCurrentItem) * size - mScrollOffset;
                    mScroller.fling(0, 0, velocity, 0, min, max, 0, 0);
                    invalidate();
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }

    // ---- drawing

    /**
     * A side that wraps its content fits the items: a horizontal wheel is as high as the tallest
     * item it shows, a vertical one as wide as its item and as high as its visible items.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int itemWidth = 0;
        int itemHeight = 0;
        View current = getItemView(mCurrentItem);
        if (current != null) {
            giveLayoutParams(current);
            current.measure(unspecified, unspecified);
            // the items shown on each side of the current one, as onDraw counts them
            int tick = current.getLayoutParams().width;
            int along = Math.max(1, tick > 0 ? tick : current.getMeasuredWidth());
            int half = mVertical ? 0 : View.MeasureSpec.getSize(widthMeasureSpec) / along / 2 + 1;
            for (int i = -half; i <= half; i++) {
                View item = getItemView(mCurrentItem + i);
                if (item != null) {
                    giveLayoutParams(item);
                    item.measure(unspecified, unspecified);
                    itemWidth = Math.max(itemWidth, item.getMeasuredWidth());
                    itemHeight = Math.max(itemHeight, item.getMeasuredHeight());
                }
            }
        }
        int width = mVertical ? itemWidth : View.MeasureSpec.getSize(widthMeasureSpec);
        int height = mVertical ? itemHeight * mVisibleItems : itemHeight;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    private int getAxisLength() {
        return mVertical ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getCrossLength() {
        return mVertical ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * @return the size of one item along the wheel: the current item's measured size, or an
     * equal share of the wheel when the item has none.
     */
    protected int getItemSize() {
        View item = getItemView(mCurrentItem);
        if (item != null) {
            measureItem(item);
            int size = mVertical ? item.getMeasuredHeight() : item.getMeasuredWidth();
            if (size > 0) {
                return size;
            }
        }
        return Math.max(1, getAxisLength() / mVisibleItems);
    }

    private void measureItem(View item) {
        int cross = View.MeasureSpec.makeMeasureSpec(Math.max(0, getCrossLength()), View.MeasureSpec.EXACTLY);
        giveLayoutParams(item);
        // an item size that the adapter sets (a ruler's tick spacing) holds along the wheel
        int size = mVertical ? item.getLayoutParams().height : item.getLayoutParams().width;
        int along = size > 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        item.measure(mVertical ? cross : along, mVertical ? along : cross);
    }

    /** A text item measured before it has layout params would throw on its next setText. */
    private static void giveLayoutParams(View item) {
        if (item.getLayoutParams() == null) {
            item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    private View getItemView(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return null;
        }
        if (mCyclic) {
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return null;
        }
        View cached = mItemViews.get(index);
        View view = mAdapter.getItem(index, cached, mItemsLayout);
        if (view != null) {
            mItemViews.put(index, view);
        }
        return view;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getItemsCount() == 0) {
            return;
        }
        int itemSize = getItemSize();
        int half = getAxisLength() / itemSize / 2 + 1;
        int center = (mVertical ? getPaddingTop() : getPaddingLeft()) + getAxisLength() / 2;
        for (int i = -half; i <= half; i++) {
            View item = getItemView(mCurrentItem + i);
            if (item == null) {
                continue;
            }
            measureItem(item);
            int w = item.getMeasuredWidth();
            int h = item.getMeasuredHeight();
            item.layout(0, 0, w, h);
            int start = center + i * itemSize - mScrollOffset - (mVertical ? h : w) / 2;
            canvas.save();
            if (mVertical) {
                canvas.translate(getPaddingLeft(), start);
            } else {
                canvas.translate(start, getPaddingTop());
            }
            item.draw(canvas);
            canvas.restore();
        }
    }
}
