/*
 * A list row that can be dragged sideways: a finger moving right slides a left section in from
 * beyond the left edge, and a finger moving left shifts the log list across the time label. The
 * view claims every touch and feeds it to a gesture detector whose scroll callback picks one
 * direction once the touch slop is passed; countScroll then turns the signed drag offset into a
 * left margin on the moving section. On release, finishScroll starts a Scroller that snaps the
 * section to an end position, and computeScroll replays each animation frame through countScroll.
 * Taps reach children only through a manual hit test, and a SlideListener hears where the left
 * section settled.
 */
package com.cynevia.darioandroid.fragments.logbook.list.listview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.ProgressImageView;

import java.util.ArrayList;
import java.util.List;

public class LogbookTransactionView extends RelativeLayout {

    private View mLeftSection;
    private View mLogListSection;
    private View mTimeSection;
    private View mShadow;
    private TextView mHeaderView;

    /**
     * Created only by clearExpandableCells, so it stays null until that is called; expandCells and
     * collapseCells skip a null list.
     */
    private List<EventCell> mExpandableCells;

    private Scroller mScroller;
    private GestureDetectorCompat mGestureDetector;

    /**
     * Pixel distance a finger must travel before onScroll commits the gesture to one direction.
     */
    private float mTouchSlop;

    /**
     * Signed horizontal drag offset shared by both sections: negative values reveal the left
     * section and positive values shift the log list left. It also receives the Scroller's current
     * X during snap animations.
     */
    private float mScrollDistanceX;
    /**
     * Totals since the last down event, used only to choose the gesture direction.
     */
    private float mAllDistanceY;
    private float mAllDistanceX;

    /**
     * At most one becomes true per gesture, and onDown clears both.
     */
    private boolean mAllowHorizontalScroll;
    private boolean mAllowVerticalScroll;
    private boolean mIsFirstAppearance;

    private MarginLayoutParams mLeftSectionLp;
    private MarginLayoutParams mLogListLp;
    private MarginLayoutParams mHeaderLp;

    private ImageView deleteImage;

    /**
     * Which section the current drag moves; countScroll and finishScroll both branch on it.
     */
    private State mState;

    private ProgressImageView mProgressImageView;

    public SlideListener slideListenerListener;

    public LogbookTransactionView(Context context) {
        this(context, null);
    }

    public LogbookTransactionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LogbookTransactionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View.inflate(context, R.layout.custom_list_item_layout_with_horizontal_scroll, this);
        deleteImage = (ImageView) findViewById(R.id.loglist_delete_event_button);
        mLeftSection = findViewById(R.id.left_section);
        mLogListSection = findViewById(R.id.log_list_item);
        mTimeSection = findViewById(R.id.time_label);
        mHeaderView = (TextView) findViewById(R.id.header);
        mShadow = findViewById(R.id.logbook_item_shadow);
        mProgressImageView = (ProgressImageView) findViewById(R.id.list_item_progress_image);

        View leftcont = findViewById(R.id.left_container);
        // Moving a child to the end of the child order draws it above its siblings and makes the
        // tap search try it first.
        leftcont.bringToFront();

        mState = State.IDLE;

        mGestureDetector = new GestureDetectorCompat(context, mGestureListener);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mScroller = new Scroller(context);

        mIsFirstAppearance = true;

        mTimeSection.bringToFront();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(mIsFirstAppearance) {
            // the left section starts hidden off the left edge
            if (mLeftSectionLp == null) {
                mLeftSectionLp = (MarginLayoutParams) mLeftSection.getLayoutParams();
            }
            // Uses the width from the layout params, since nothing has been measured yet; a width
            // of 200 gives a margin of -200.
            mLeftSectionLp.leftMargin = -mLeftSectionLp.width;

            mIsFirstAppearance = false;
            // countScroll writes through both captured params, so it relies on this first measure
            // having run.
            mLogListLp = (MarginLayoutParams) mLogListSection.getLayoutParams();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Always claims the event, so the rest of the gesture keeps arriving here even when
        // nothing handled the down event.
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event sends all touches to onTouchEvent, so children never get them
        // directly.
        super.onInterceptTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mGestureDetector.onTouchEvent(event);
        handled = handled || super.onTouchEvent(event);
        int action = event.getAction();
        // Lifting the finger or a cancel snaps whichever section was dragged and hands
        // interception back to the parent.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            finishScroll();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
            handled = true;
        }

        return handled;
    }

    private void finishScroll() {
        if (mState == State.LEFT_SECTION_SCROLL) {
            // Snaps open past half the width, using integer division: with width 200 and a release
            // at -120, 120 > 100, dx = 120 - 200 = -80, the scroller ends at -200 and countScroll
            // turns that into margin 0. A release at -80 takes the other branch and animates back
            // to 0, margin -200.
            if (-mScrollDistanceX > mLeftSection.getWidth() / 2) {
                int dx = -Math.round(mScrollDistanceX) - mLeftSection.getWidth();
                mScroller.startScroll(Math.round(mScrollDistanceX), 0, dx, 0);
                if(slideListenerListener != null)
                {
                    slideListenerListener.onSlide(this, true);
                }
            } else {
                mScroller.startScroll(Math.round(mScrollDistanceX), 0, -Math.round(mScrollDistanceX), 0);
                if(slideListenerListener != null)
                {
                    slideListenerListener.onSlide(this, false);
                }
            }

        } else if (mState == State.LIST_SCROLL) {
            // A list narrower than the space right of the time label has nothing hidden to reveal,
            // so it animates back to offset 0.
            if (mLogListSection.getWidth() < (getWidth() - mTimeSection.getWidth())) {
                mScroller.startScroll(Math.round(mScrollDistanceX), 0, -Math.round(mScrollDistanceX), 0);
                if (slideListenerListener != null) {
                    slideListenerListener.onSlide(this, false);
                }
            } else {
                // Ends at offset time + list - view width, which aligns the list's right edge with
                // the view's: view 400, time 100, list 500 gives end offset 200 and margin -100,
                // so the list spans to 400. This branch notifies no listener.
                int dx = -Math.round(mScrollDistanceX)
                        - (getWidth() - (mTimeSection.getWidth() + mLogListSection.getWidth()));
                mScroller.startScroll(Math.round(mScrollDistanceX), 0, dx, 0);
            }
        }
        // The redraw starts the computeScroll calls that step the animation.
        invalidate();
    }



    /**
     * dx is read only in IDLE, to pick a direction and seed the offset; in the other states the
     * margin comes from mScrollDistanceX, which onScroll or computeScroll has already updated.
     */
    private void countScroll(float dx) {
        if (mState == State.LEFT_SECTION_SCROLL) {
            // Dragging back until the time label's left edge reaches 0 resets state and offset, so
            // the margin set below returns to -width and the next move can choose a direction
            // again.
            if (mTimeSection.getLeft() <= 0) {
                mState = State.IDLE;
                mScrollDistanceX = 0;
            }
            // Width 200 and offset -50 give margin -150, showing 50 px.
            mLeftSectionLp.leftMargin = Math.round(-mLeftSection.getWidth() - mScrollDistanceX);
            mLeftSection.requestLayout();
        } else if (mState == State.LIST_SCROLL) {
            // The list resets the same way once it is back at or beyond the time label's right
            // edge.
            if (mLogListSection.getLeft() >= mTimeSection.getRight()) {
                mState = State.IDLE;
                mScrollDistanceX = 0;
            }
            // Time width 100 and offset 30 give margin 70, so the list slides 30 px under the time
            // label.
            mLogListLp.leftMargin = mTimeSection.getWidth() + Math.round(-mScrollDistanceX);
            mLogListSection.requestLayout();
        } else {
            // Replaces the offset onScroll accumulated before the direction lock with this step
            // alone.
            mScrollDistanceX = dx;
            // GestureDetector reports distance as previous minus current position, so a finger
            // moving right gives a negative dx.
            if (dx < 0) {
                mState = State.LEFT_SECTION_SCROLL;
                mLeftSectionLp.leftMargin = Math.round(-mLeftSection.getWidth() - mScrollDistanceX);
                mLeftSection.requestLayout();
            } else {
                mState = State.LIST_SCROLL;
                mLogListLp.leftMargin = mTimeSection.getWidth() + Math.round(-mScrollDistanceX);
                mLogListSection.requestLayout();
            }
        }
    }

    public void slideToDefaultPosition()
    {
        if (mLeftSectionLp == null) {
            mLeftSectionLp = (MarginLayoutParams) mLeftSection.getLayoutParams();
        }
        // Twice the width, further off screen than the -width rest position used elsewhere. mState
        // and the drag distance are reset.
        mState = State.IDLE;
        mScrollDistanceX = 0;
        mLeftSectionLp.leftMargin = Math.round(-mLeftSectionLp.width * 2);
        mLeftSection.requestLayout();
    }


    public void slideToOpenedPosition()
    {
        if (mLeftSectionLp == null) {
            mLeftSectionLp = (MarginLayoutParams) mLeftSection.getLayoutParams();
        }
        mState = State.LEFT_SECTION_SCROLL;
        // -width is the offset countScroll maps to margin 0, so a following drag or snap continues
        // from fully open.
        mScrollDistanceX = -mLeftSectionLp.width;
        mLeftSectionLp.leftMargin = 0;
        mLeftSection.requestLayout();
    }

    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Keeps the parent from intercepting from first contact until onScroll sees a vertical
            // gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
            mAllDistanceX = 0;
            mAllDistanceY = 0;
            mAllowHorizontalScroll = false;
            mAllowVerticalScroll = false;
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings are ignored; the release is always settled by finishScroll.
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            mScrollDistanceX += distanceX;
            mAllDistanceY += distanceY;
            mAllDistanceX += distanceX;
            if (!mAllowHorizontalScroll && !mAllowVerticalScroll) {
                // With a slop of 16, a move of 20 px across and 5 px down passes the slop and
                // locks horizontal.
                if (Math.abs(mAllDistanceY) > mTouchSlop || Math.abs(mAllDistanceX) > mTouchSlop) {
                    if (Math.abs(mAllDistanceX) > Math.abs(mAllDistanceY)) {
                        // horizontal gesture: this item keeps the touch stream
                        getParent().requestDisallowInterceptTouchEvent(true);
                        mAllowHorizontalScroll = true;
                    } else {
                        // vertical gesture: let the parent list scroll
                        getParent().requestDisallowInterceptTouchEvent(false);
                        mAllowVerticalScroll = true;
                    }
                }
            }
            if (mAllowHorizontalScroll) {
                // After a vertical lock, horizontal movement is ignored for the rest of the
                // gesture.
                countScroll(distanceX);
            }
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Needed because onInterceptTouchEvent keeps taps from reaching children.
            processMotionEventIn(LogbookTransactionView.this, e);
            return true;
        }

        // Hit-tests by raw coordinates against each child's global visible rect, in reverse child
        // order so the top-drawn child is tried first.
        // The first visible child whose performClick returns true stops the search; otherwise view
        // groups are searched recursively, including ones that are not visible.
        private boolean processMotionEventIn(ViewGroup group, MotionEvent e)
        {
            boolean isHandled = false;
            float coordinateX = e.getRawX();
            float coordinateY = e.getRawY();

            Rect childRect = new Rect();

            for(int i = group.getChildCount() - 1; i >= 0; --i)
            {
                View child = group.getChildAt(i);

                child.getGlobalVisibleRect(childRect);

                if(childRect.contains((int)coordinateX, (int)coordinateY))
                {
                    if(child.getVisibility() == VISIBLE && child.performClick())
                    {
                        isHandled = true;
                        break;
                    }
                    else {
                        if (child instanceof ViewGroup)
                        {
                            if(processMotionEventIn((ViewGroup) child, e))
                            {
                                isHandled = true;
                                break;
                            }
                        }
                    }
                }
            }

            return isHandled;
        }
    };


    public TextView getHeaderView() {
        return mHeaderView;
    }

    private void changeDeleteImageViability(int width, int visibility) {
        deleteImage.setVisibility(visibility);
        // The new params start hidden at -width, since onMeasure only hides the section on the
        // first measure.
        mLeftSectionLp = new LinearLayout.LayoutParams(width,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mLeftSectionLp.leftMargin = -width;

        // Replacing the params object also replaces mLeftSectionLp, so countScroll and the slide
        // methods write to the new one.
        mLeftSection.setLayoutParams(mLeftSectionLp);
        invalidate();
    }

    public void setDeleteInvisible() {
        // The two delete setters differ only in the width resource and the delete image
        // visibility.
        int width = (int) getResources().getDimension(R.dimen.log_list_event_cell_width);
        changeDeleteImageViability(width, View.GONE);

    }

    public boolean isDeleteImageVisible() {
        // INVISIBLE counts as visible; only GONE returns false.
        return deleteImage.getVisibility() == View.GONE ? false : true;
    }

    public void setDeleteVisibale() {
        int width = (int) getResources().getDimension(R.dimen.log_list_left_section_width);
        changeDeleteImageViability(width, View.VISIBLE);
    }

    public void setHeaderVisibilityState(boolean isVisible) {
        if (isVisible) {
            mHeaderView.setVisibility(View.VISIBLE);
            mShadow.setVisibility(View.VISIBLE);
        } else {
            mHeaderView.setVisibility(View.GONE);
            // The header gives up its space when GONE, while the INVISIBLE shadow keeps its space.
            mShadow.setVisibility(View.INVISIBLE);
        }
    }

    public ViewGroup.MarginLayoutParams getHeaderLayoutParams() {
        // The first params object is cached and returned on later calls, so callers edit the
        // header's params directly.
        if (mHeaderLp == null) {
            mHeaderLp = (ViewGroup.MarginLayoutParams) mHeaderView.getLayoutParams();
        }

        return mHeaderLp;
    }

    public void showProgress() {
        mProgressImageView.show();
    }

    public void hideProgress() {
        mProgressImageView.hide();
    }

    public void addExpandableCell(EventCell eventCell) {
        // Requires clearExpandableCells to have run, since only it creates the list.
        mExpandableCells.add(eventCell);
    }

    public void expandCells() {
        if (mExpandableCells != null) {
            for (EventCell cell : mExpandableCells) {
                cell.expand();
            }
        }
    }

    public void collapseCells() {
        if (mExpandableCells != null) {
            for (EventCell cell : mExpandableCells) {
                cell.collapse();
            }
        }
    }

    public void clearExpandableCells() {
        // Drops any registered cells; 2 is only the initial capacity.
        mExpandableCells = new ArrayList<EventCell>(2);
    }

    @Override
    public void computeScroll() {
        // Each frame copies the scroller's X into the offset, reapplies it through countScroll
        // with a zero delta, and invalidate asks for the next frame until the animation finishes.
        if (mScroller.computeScrollOffset()) {
            mScrollDistanceX = mScroller.getCurrX();
            countScroll(0);
            invalidate();
        }
        super.computeScroll();
    }

    /**
     * IDLE means no section is being dragged, and a new horizontal move picks one of the other two
     * states.
     */
    private enum State {
        IDLE, LEFT_SECTION_SCROLL, LIST_SCROLL
    }

    public void setSlideListener(SlideListener listener) {
        slideListenerListener = listener;
    }

    public interface SlideListener {
        /**
         * isDetectedLeft is true only when finishScroll snaps the left section open, and false
         * when it snaps the section shut or returns the list to its start.
         */
        void onSlide(LogbookTransactionView view, boolean isDetectedLeft);
    }
}
