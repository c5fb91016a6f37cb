/*
 * Mirrors an adapter's item list as child rows of a linear layout, without the view recycling of a
 * ListView. setAdapter registers a data set observer and builds every row once through drawViews.
 * Each later change runs onChanged, which compares the adapter's items with the ones shown and
 * parks removed rows in a cache for reuse. It rebinds rows whose stored hash tag no longer matches
 * their item and moves children so that the data list, the view list and the child order stay
 * aligned by index. Touches go through a gesture detector first; once movement passes the touch
 * slop, a horizontal drag is passed on to children and a vertical one is refused by returning
 * false.
 */
package com.cynevia.darioandroid.custom;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.entry.CarbsItem;
import com.cynevia.darioandroid.fragments.entry.CustomCarbsItem;
import com.cynevia.darioandroid.fragments.entry.ExtendedItem;
import com.cynevia.darioandroid.fragments.entry.ExtendedItemsListAdapter;

import java.util.ArrayList;

/**
 * A linear layout that builds its child views from an ExtendedItemsListAdapter.
 *
 */
public class DataEntryLinearLayoutWithAdapter extends LinearLayout {
    /**
     * Direction the current gesture is locked into. Both are cleared on each down, and onScroll
     * sets at most one of them per gesture.
     */
    private boolean mAllowVerticalScroll;
    private boolean mAllowHorizontalScroll;
    /**
     * Sum of the detector's scroll deltas since the last down, in pixels; a delta is positive when
     * the finger moves left or up.
     */
    private float mAllDistanceX;
    private float mAllDistanceY;
    private float mTouchSlop;

    private GestureDetectorCompat mGestureDetector;
    private OnItemClickListener onItemClickListener;
    private ExtendedItemsListAdapter mAdapter;
    /**
     * mCurrentViews and mCurrentsData are parallel lists, so index i of each holds the view and
     * the item shown as child i; mCachedViews and mCachedData are paired the same way for removed
     * rows.
     */
    private ArrayList<View> mCurrentViews;
    private ArrayList<View> mCachedViews;
    private ArrayList<ExtendedItem> mCurrentsData;
    private ArrayList<ExtendedItem> mCachedData;
    /**
     * Items queued by addItemToReInit; the next onChanged applies them and then clears the list.
     */
    private ArrayList<ExtendedItem> mDataToReInit;
    /**
     * View tag key under which each row stores the hashCode its item had when it was last bound; a
     * different current hashCode marks the row for rebinding.
     */
    private static final int HASH_KEY = 1 << 26;
    /**
     * When false, onChanged leaves in place the click listeners that drawViews attached.
     */
    private boolean mUseItemOnClick = true;

    public DataEntryLinearLayoutWithAdapter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DataEntryLinearLayoutWithAdapter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mGestureDetector = new GestureDetectorCompat(getContext(), mGestureListener);
    }
    /**
     * Must be called before any method that reads mAdapter. Each call registers one more observer
     * on the given adapter and rebuilds all children.
     */
    public void setAdapter(ExtendedItemsListAdapter adapter) {
        this.mAdapter = adapter;
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                DataEntryLinearLayoutWithAdapter.this.onChanged();
            }

            @Override
            public void onInvalidated() {
                DataEntryLinearLayoutWithAdapter.this.onInvalidated();
            }
        });
        drawViews();

    }

    /**
     * Full rebuild with a fresh view per position and no convert view. Rows built here carry no
     * HASH_KEY tag, so the first onChanged rebinds every one of them.
     */
    private void drawViews() {
        removeAllViews();
        mCurrentViews = new ArrayList<View>();
        mCurrentsData = new ArrayList<ExtendedItem>();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            mCurrentsData.add(mAdapter.getItem(i));
            View view = mAdapter.getView(i, null, this);
            mCurrentViews.add(view);
            final int position = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(DataEntryLinearLayoutWithAdapter.this, v, position);
                    }
                }
            });
            addView(view);
        }
    }

    /**
     * Rebuilds only if nothing has been built yet; otherwise the children stay as they are.
     */
    private void onInvalidated() {
        if (mCurrentViews == null || mCurrentsData == null) {
            drawViews();
        }
    }

    private void onChanged() {
        if (mCurrentViews == null || mCurrentsData == null) {
            drawViews();
        }
        ArrayList<ExtendedItem> items = mAdapter.getItems();
        if (mCachedViews == null) {
            mCachedViews = new ArrayList<View>();
        }
        if (mCachedData == null) {
            mCachedData = new ArrayList<ExtendedItem>();
        }
        // remove not needed views
        for (int i = 0; i < mCurrentsData.size(); ) {
            ExtendedItem item = mCurrentsData.get(i);
            if (!items.contains(item)) {
                View itemView = mCurrentViews.get(i);
                mCachedViews.add(itemView);
                mCachedData.add(item);
                mCurrentViews.remove(i);
                removeView(itemView);
                mCurrentsData.remove(item);
            } else {
            i++;
            }
        }
        mCurrentsData.ensureCapacity(items.size());

        // Second pass: for each target position i, make sure items[i] ends up at index i in both
        // lists and among the children.
        for (int i = 0; i < items.size(); i++) {
            ExtendedItem item = items.get(i);
            if (!mCurrentsData.contains(item)) {
                mCurrentsData.add(i, item);
                View itemView;
                // A new item that matches a cached one (by equals) reuses the parked view, which
                // is rebound only if its stored hash differs.
                if (mCachedData.contains(item)) {
                    itemView = mCachedViews.get(mCachedData.indexOf(item));
                    Object tag = itemView.getTag(HASH_KEY);
                    if (tag == null || item.hashCode() != (Integer) tag) {
                        if (item instanceof CarbsItem) {
                            ((CarbsItem) item).notifyContainerChange();
                        }
                        // The cached view is handed to the adapter as convert view, and whatever
                        // view the adapter returns is the one stored and added.
                        itemView = mAdapter.getView(i, itemView, this);
                        itemView.setTag(HASH_KEY, item.hashCode());
                    }
                } else {
                    itemView = mAdapter.getView(i, null, this);
                    itemView.setTag(HASH_KEY, item.hashCode());
                }
                mCurrentViews.add(i, itemView);
                addView(itemView, i);
            } else {
                // The item is already shown: its row is rebound in place only when the hash tag is
                // missing or stale.
                int currentIndex = mCurrentsData.indexOf(item);
                Object tag = mCurrentViews.get(currentIndex).getTag(HASH_KEY);
                if (tag == null || item.hashCode() != (Integer) tag) {
                    if (item instanceof CarbsItem) {
                        ((CarbsItem) item).notifyContainerChange();
                    }
                    mAdapter.getView(i, mCurrentViews.get(currentIndex), this);
                    mCurrentViews.get(currentIndex).setTag(HASH_KEY, item.hashCode());
                    mCurrentViews.get(currentIndex).requestLayout();
                }
                // Entries before i already match items, so currentIndex is past i. The row is moved back to
                // i in data, views and children alike.
                if (currentIndex != i) {
                    mCurrentsData.remove(currentIndex);
                    View remove = mCurrentViews.get(currentIndex);
                    mCurrentViews.remove(currentIndex);
                    removeView(remove);
                    mCurrentsData.add(i, item);
                    mCurrentViews.add(i, remove);
                    addView(remove, i);
                }
            }
        }
        // Rows may have moved, so click listeners are attached again with the current positions.
        // On click the position is checked against the adapter count. If it is out of range, or
        // the callback throws IndexOutOfBoundsException, a new onChanged is queued through the
        // host Activity, so the context must be an Activity.
        for (int i = 0; i < mAdapter.getCount() && i < mCurrentViews.size(); i++) {
            View view = mCurrentViews.get(i);
            final int position = i;
            if (mUseItemOnClick) {

                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            try {
                                if (position >= getCount()) {
                                    Log.d("DADA", "smthng went wrong");
                                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onChanged();
                                        }
                                    });
                                    return;
                                }
                                onItemClickListener.onItemClick(DataEntryLinearLayoutWithAdapter.this, v, position);
                            } catch (IndexOutOfBoundsException ex) {
                                Log.d("DADA", "IndexOutOfBoundsException");
                                ((Activity) getContext()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onChanged();
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
        // For each queued item that is still shown, applyData copies its data into the shown item;
        // the row is then rebound and the child at that index replaced with the view the adapter
        // returns.
        if (mDataToReInit != null) {
            for (ExtendedItem item : mDataToReInit) {
                int i = mCurrentsData.indexOf(item);
                if (i != -1) {
                    mCurrentsData.get(i).applyData(item);
                    View itemView = mAdapter.getView(i, mCurrentViews.get(i), this);
                    itemView.setTag(HASH_KEY, item.hashCode());
                    removeView(mCurrentViews.get(i));
                    addView(itemView, i);
                }
            }
            mDataToReInit.clear();
        }
        // With one item, row 0 is rebound when it has no add button and its right image is shown.
        // With more items, each row that has no add button and whose right image is hidden is
        // rebound.
        if (items.size() == 1) {
            ExtendedItem extendedItem = items.get(0);
            if (!extendedItem.hasAddButton() && !extendedItem.isRightImageHidden()) {
                mAdapter.getView(0, mCurrentViews.get(0), this);
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                ExtendedItem extendedItem = items.get(i);
                if (!extendedItem.hasAddButton() && extendedItem.isRightImageHidden()) {
                    mAdapter.getView(i, mCurrentViews.get(i), this);
                }
            }
        }
        try {
            for (Object obj : items) {
                // Only items of exactly class CustomCarbsItem, not subclasses, that are flagged
                // for reload get their icon refilled, and the flag is cleared. Exceptions are
                // printed so that the final requestLayout still runs.
                if ((obj.getClass() == CustomCarbsItem.class) && ((CustomCarbsItem) obj).isNeedImageReload()) {
                    int i = mCurrentsData.indexOf(obj);
                    ImageView icon = (ImageView) mCurrentViews.get(i).findViewById(R.id.icon);
                    ((CustomCarbsItem) obj).fillIcon(icon, i );
                    ((CustomCarbsItem) obj).setNeedImageReload(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestLayout();
    }

    /**
     * Delegates to the adapter, so setAdapter must have been called first.
     */
    public int getCount() {
        return mAdapter.getCount();
    }

    public Object getItemAtPosition(int position) {
        return mAdapter.getItem(position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

   /**
    * Creates the queue on first use; the same item can be queued more than once.
    */
   public  void addItemToReInit(CarbsItem item){
        if(mDataToReInit == null)
            mDataToReInit = new ArrayList<ExtendedItem>();
        mDataToReInit.add(item);
    }
    // Private Methods /////////////////////////////////////////////////////////////////////////


    private void beginSuperDispatchTouchEvent(MotionEvent ev, MotionEvent ev1) {
        // Turns the saved start event into a DOWN placed at the current point plus the summed
        // distance, which puts it back near the gesture's start. A finger going from x = 100 to x
        // = 60 sums 40, so the DOWN lands at 60 + 40 = 100. Children then get this DOWN followed
        // by the current move.
        ev.setAction(MotionEvent.ACTION_DOWN);
        ev.setLocation(ev1.getX() + mAllDistanceX, ev1.getY() + mAllDistanceY);
        super.dispatchTouchEvent(ev);
        super.dispatchTouchEvent(ev1);
    }

    private void beginSuperDispatchTouchEvent(MotionEvent ev) {
        // A copy of the up event, relabelled DOWN at the same point, is sent ahead of the real up
        // so children receive a whole tap.
        MotionEvent obtain = MotionEvent.obtain(ev);
        obtain.setAction(MotionEvent.ACTION_DOWN);
        super.dispatchTouchEvent(obtain);
        super.dispatchTouchEvent(ev);
    }

    // Listeners ///////////////////////////////////////////////////////////////////////////////


    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown is what makes the detector go on to report scrolls and
            // taps for this gesture.
            mAllDistanceX = mAllDistanceY = 0;
            mAllowHorizontalScroll = mAllowVerticalScroll = false;
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            beginSuperDispatchTouchEvent(ev);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent ev, MotionEvent ev1, float distanceX, float distanceY) {

            mAllDistanceY += distanceY;
            mAllDistanceX += distanceX;
            // The direction is picked once per gesture, when either summed axis passes the slop.
            // With a slop of 8, dx = 10 and dy = 3 locks the gesture horizontal and replays it to
            // children, while dx = 3 and dy = 10 locks it vertical.
            if (!mAllowHorizontalScroll && !mAllowVerticalScroll &&
                    (Math.abs(mAllDistanceY) > mTouchSlop || Math.abs(mAllDistanceX) > mTouchSlop)) {
                if (Math.abs(mAllDistanceX) > Math.abs(mAllDistanceY)) {
                    beginSuperDispatchTouchEvent(ev, ev1);
                    mAllowHorizontalScroll = true;
                } else {
                    mAllowVerticalScroll = true;
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    // Public Interfaces ///////////////////////////////////////////////////////////////////////////

    /**
     * Interface definition for a callback to be invoked when an item in this
     * DataEntryLinearLayoutWithAdapter has been clicked.
     */
    public interface OnItemClickListener {
        /**
         * Callback method to be invoked when an item in this DataEntryLinearLayout has
         * been clicked.
         * <p/>
         *
         * @param parent   The DataEntryLinearLayout where the click happened.
         * @param view     The view within the DataEntryLinearLayout that was clicked (this
         *                 will be a view provided by the adapter)
         * @param position The position of the view int the adapter.
         */
        void onItemClick(DataEntryLinearLayoutWithAdapter parent, View view, int position);
    }


    // Custom Getters & Setters ////////////////////////////////////////////////////////////////


    public void setUseItemOnClick(boolean useItemOnClick) {
        mUseItemOnClick = useItemOnClick;
    }

    public ExtendedItemsListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event reaches the detector first. Until a direction is locked, events are consumed
        // and not passed to children, which get taps only through onSingleTapUp.
        mGestureDetector.onTouchEvent(ev);
        if (mAllowVerticalScroll) {
            return false;
        }
        if (mAllowHorizontalScroll) {
            return super.dispatchTouchEvent(ev);
        }
        return true;
    }
}
