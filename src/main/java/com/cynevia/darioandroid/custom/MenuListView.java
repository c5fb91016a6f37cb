/*
 * Keeps the pressed highlight of menu rows right when a finger leaves the list and comes back,
 * using a listener that dispatchTouchEvent calls with every event before normal dispatch. When the
 * touch leaves the list bounds, any pressed row is remembered and all rows are unpressed; coming
 * back onto that row, or lifting inside a row while not scrolling, presses that row again.
 * Starting a touch scroll forgets the remembered row and clears all presses. Every visible child
 * is cast to LinearLayoutWithAllTouchListener, so every row view must be one. With a
 * PanelMenuAdapter, each row is given an eighth of the list's height.
 */
package com.cynevia.darioandroid.custom;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cynevia.darioandroid.slidingpane.menu.PanelMenuAdapter;

public class MenuListView extends ListView {
    /**
     * Last state from the scroll listener; the lift-inside check needs it to be idle when no row
     * is remembered.
     */
    private int mScrollState;
    private Rect mCurrentlyPressedViewRect;
    private LinearLayoutWithAllTouchListener mCurrentlyPressedView;
    private LinearLayoutWithAllTouchListener.AllTouchListener mAllTouchListener;

    public interface OnPressedListener {
        public void onPress(int pPressed);
    }

    public MenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Runs ahead of the list's own handling, so press states set here can be changed again by
        // the ListView during the same event.
        setAllTouchListener(new LinearLayoutWithAllTouchListener.AllTouchListener() {
            @Override
            public void onTouch(MotionEvent ev) {
                // A new gesture forgets the remembered row, though its rect is kept until it is
                // overwritten or cleared.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    mCurrentlyPressedView = null;
                    return;
                }
                Rect rect = new Rect();
                getDrawingRect(rect);
                // Outside and cancel events take the final branch, which unpresses every visible
                // row.
                if (ev.getAction() != MotionEvent.ACTION_OUTSIDE && ev.getAction() != MotionEvent.ACTION_CANCEL) {

                    if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                        if (mCurrentlyPressedView != null && mCurrentlyPressedViewRect.contains((int) ev.getX(), (int) ev.getY())) {
                            // Touch came back onto the item that was pressed before leaving the list
                            mCurrentlyPressedView.setIgnorePress(false);
                            // The ignore flag is lowered only around setPressed and raised again
                            // afterwards; the same bracket is used at both press points.
                            mCurrentlyPressedView.setPressed(true);
                            mCurrentlyPressedView.setIgnorePress(true);
                            mCurrentlyPressedView = null;
                            mCurrentlyPressedViewRect = null;
                        } else {
                            if (ev.getAction() == MotionEvent.ACTION_UP && rect.contains((int) ev.getX(), (int) ev.getY()) &&
                                    (mCurrentlyPressedView != null || mScrollState == OnScrollListener.SCROLL_STATE_IDLE)) {

                                Rect elementRect = new Rect();
                                // Positions are turned into child indexes by subtracting the first
                                // visible position, since ListView holds only the visible rows as
                                // children.
                                for (int i = getFirstVisiblePosition(); i <= getLastVisiblePosition(); i++) {
                                    LinearLayoutWithAllTouchListener element = ((LinearLayoutWithAllTouchListener) getChildAt(i - getFirstVisiblePosition()));
                                    if (element != null) {
                                        element.getHitRect(elementRect);
                                        if (elementRect.contains((int) ev.getX(), (int) ev.getY())) {
                                            element.setIgnorePress(false);
                                            element.setPressed(true);
                                            element.setIgnorePress(true);
                                            mCurrentlyPressedView = null;
                                            mCurrentlyPressedViewRect = null;
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Touch left the list: remember the pressed item and clear all press states
                        for (int i = getFirstVisiblePosition(); i <= getLastVisiblePosition(); i++) {
                            // Every row is unpressed here, but a row is remembered only if it was
                            // pressed, and a later pressed row overwrites an earlier one.
                            LinearLayoutWithAllTouchListener element = ((LinearLayoutWithAllTouchListener) getChildAt(i - getFirstVisiblePosition()));
                            if (element != null) {
                                if (element.isPressed()) {
                                    mCurrentlyPressedView = element;
                                    mCurrentlyPressedViewRect = new Rect();
                                    element.getHitRect(mCurrentlyPressedViewRect);
                                }
                                element.setIgnorePress(false);
                                element.setPressed(false);
                            }
                        }
                    }
                } else {
                    clearAllPressedView();
                }
            }
        });
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Starting a drag scroll clears both the remembered row and all highlights, so
                // scrolling cannot leave a row shown as pressed.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    mCurrentlyPressedView = null;
                    mCurrentlyPressedViewRect = null;
                    clearAllPressedView();
                }
                // Stored for every state change, including idle and fling.
                mScrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Single choice mode lets setItemChecked mark one menu entry.
        setChoiceMode(MenuListView.CHOICE_MODE_SINGLE);
    }

    public void clearAllPressedView() {
        for (int i = getFirstVisiblePosition(); i <= getLastVisiblePosition(); i++) {
            LinearLayoutWithAllTouchListener element = ((LinearLayoutWithAllTouchListener) getChildAt(i - getFirstVisiblePosition()));
            if (element != null) {
                element.setIgnorePress(false);
                element.setPressed(false);
            }
        }
    }

    public void setItemChecked(int position, boolean value) {
        super.setItemChecked(position, value);
        // Clears the press highlight from the newly checked row; for a position that is off screen
        // getChildAt returns null and nothing is cleared.
        LinearLayoutWithAllTouchListener selectedElement = ((LinearLayoutWithAllTouchListener) getChildAt(position - getFirstVisiblePosition()));
        if (selectedElement != null) {
            selectedElement.setIgnorePress(false);
            selectedElement.setPressed(false);
        }
    }

    public void setAllTouchListener(LinearLayoutWithAllTouchListener.AllTouchListener listener) {
        mAllTouchListener = listener;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mAllTouchListener != null) {
            mAllTouchListener.onTouch(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each item height is the measured height divided by 8 using integer division, e.g. 810 px
        // gives 101 px rows.
        if(getAdapter() instanceof com.cynevia.darioandroid.slidingpane.menu.PanelMenuAdapter) {
            ((PanelMenuAdapter)getAdapter()).setItemHeight(getMeasuredHeight()/8);
        }
    }
}
