/*
 * Draws a horizontally scrolled series of chart drops with drawables cached per resource id, and
 * handles taps on them. Only drops whose indices lie in the window from mLeftPointIndex to
 * mRightPointIndex are drawn or hit-tested. setLeftEdge recomputes that window by walking from the
 * previous indices. The walks assume the drops are ordered by ascending x. findClosestPoint picks
 * the nearest drop in the window and reports it to the listener, and onDraw paints the selected
 * drop again on top with its selected drawable.
 */
package com.cynevia.darioandroid.fragments.logbook.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.logbook.tools.DropType;
import com.cynevia.darioandroid.fragments.logbook.tools.OnChartPointClickListener;

import java.util.List;

public class ChartPointsView extends View {

    /**
     * In expanded mode, every drop is drawn with this one drawable, whatever its type.
     */
    private static final int EXPANDED_RESOURCE_ID = R.drawable.expanded_view_drop;

    /**
     * Keyed by drawable resource id, so that a getResId result can be looked up directly.
     */
    private SparseArray<Drawable> mResources = new SparseArray<>();
    private List<ChartDrop> mPoints;
    private OnChartPointClickListener mListener;
    /**
     * Horizontal scroll offset; a drop's x minus this value gives its x inside the view.
     */
    private int mLeftEdgePixel;
    /**
     * mLeftPointIndex and mRightPointIndex are inclusive bounds of the drawn window.
     */
    private int mLeftPointIndex;
    private int mRightPointIndex;
    /**
     * -1 means no drop is selected.
     */
    private int mSelectedViewIndex = -1;
    private boolean mIsExpandedMode;

    public ChartPointsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartPointsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Loads the filled and filled-selected drawable of each DropType, plus the expanded one, so
     * that onDraw needs no resource lookups.
     */
    private void init() {
        Resources resources = getResources();
        for (DropType type:DropType.values()) {
            Drawable resource = resources.getDrawable(type.getFilledResId());
            mResources.put(type.getFilledResId(), resource);

            resource = resources.getDrawable(type.getFilledSelectedResId());
            mResources.put(type.getFilledSelectedResId(), resource);
        }

        mResources.put(EXPANDED_RESOURCE_ID,
                resources.getDrawable(EXPANDED_RESOURCE_ID));
    }

    /**
     * Resetting both indices makes the next setLeftEdge walk from the start. The list is kept by
     * reference, so clear() empties this same list object.
     */
    public void setPoints(List<ChartDrop> points) {
        mPoints = points;
        mLeftPointIndex = 0;
        mRightPointIndex = 0;
    }

    public void setLeftEdge(int edge) {
        mLeftEdgePixel = edge;

        countMargins();
        invalidate();
    }

    private void countMargins() {
        if (mPoints == null || mPoints.size() == 0) {
            return;
        }

        countIndexes();
    }

    /**
     * Example: drops at x 0, 100, 200, 300, 400, left edge 150, width 200. The left walk from 0
     * stops at index 2 (200 is not below 150) and steps back to 1. The right walk stops at index 4
     * (400 is not below 350). This draws indices 1 to 4, one drop past each edge.
     */
    private void countIndexes() {
        int rightEdge = mLeftEdgePixel + getWidth();

        // Clamped because shiftIndexes or a shorter list can leave the stored index out of range.
        mLeftPointIndex = Math.max(0, Math.min(mPoints.size() - 1, mLeftPointIndex));

        if (mPoints.get(mLeftPointIndex).x < mLeftEdgePixel) {
            while (mPoints.get(mLeftPointIndex).x < mLeftEdgePixel &&
                    mPoints.size() > mLeftPointIndex + 1) {
                mLeftPointIndex++;
            }

            // Stepping back keeps the drop just left of the edge, because part of its drawable can
            // still show.
            if (mLeftPointIndex > 0) {
                mLeftPointIndex--;
            }
        } else{
            // Moves left to the first drop at or before the edge, stopping at index 0.
            while (mPoints.get(mLeftPointIndex).x > mLeftEdgePixel &&
                    mLeftPointIndex > 0) {
                mLeftPointIndex--;
            }
        }

        mRightPointIndex = Math.max(0, Math.min(mPoints.size() - 1, mRightPointIndex));
        if (mPoints.get(mRightPointIndex).x < rightEdge) {
            while (mPoints.get(mRightPointIndex).x < rightEdge &&
                    mPoints.size() > mRightPointIndex + 1) {
                mRightPointIndex++;
            }
        } else {
            while (mPoints.get(mRightPointIndex).x > rightEdge &&
                    mRightPointIndex > 0) {
                mRightPointIndex--;
            }

            // Mirrors the left side by keeping one drop beyond the right edge when there is one.
            if (mPoints.size() > mRightPointIndex + 1) {
                mRightPointIndex++;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPoints == null || mPoints.isEmpty()) {
            return;
        }

        ChartDrop drop;
        Drawable drawable;
        for (int i = 0; i <= mRightPointIndex - mLeftPointIndex; i++) {
            drop = mPoints.get(mLeftPointIndex + i);
            drawable = mResources.get(getResId(drop.dropType));
            // Centres the drawable on the drop, using its minimum size, after moving x into view
            // coordinates.
            drawable.setBounds(drop.x - mLeftEdgePixel - drawable.getMinimumWidth() /2,
                    drop.y - drawable.getMinimumHeight() / 2,
                    drop.x - mLeftEdgePixel + drawable.getMinimumWidth() /2,
                    drop.y + drawable.getMinimumHeight() / 2);
            drawable.draw(canvas);
        }

        // Drawn after the loop so that it sits on top. The bounds check is against the whole list,
        // not against the window.
        if (mSelectedViewIndex >= 0 && mSelectedViewIndex < mPoints.size()) {
            drop = mPoints.get(mSelectedViewIndex);
            drawable = mResources.get(getResId(drop.dropType));
            // The size comes from the drawable for the current mode, so in expanded mode the
            // highlight matches the expanded drop's size.
            int width = drawable.getMinimumWidth();
            int height = drawable.getMinimumHeight();

            drawable = mResources.get(drop.dropType.getFilledSelectedResId());
            drawable.setBounds(drop.x - mLeftEdgePixel - width / 2,
                    drop.y - height / 2,
                    drop.x - mLeftEdgePixel + width / 2,
                    drop.y + height / 2);
            drawable.draw(canvas);
        }
    }

    public void setListener(OnChartPointClickListener listener) {
        mListener = listener;
    }

    public void setSelectedPoint(int position) {
        mSelectedViewIndex = position;
        invalidate();
    }

    /**
     * Assumes setPoints and setListener were called; a null list or listener would throw here.
     */
    public void findClosestPoint(MotionEvent event) {
        if (mPoints.isEmpty()) {
            return;
        }

        // The hit radius is the larger side of RED's drawable, or of the expanded one in expanded
        // mode. It is compared squared, so no square root is taken. Example: a 40x30 drawable
        // gives a limit of 1600, so a touch 30 px across and 20 px down (900+400=1300) qualifies.
        float radius = Math.max(mResources.get(getResId(DropType.RED)).getMinimumHeight(),
                mResources.get(getResId(DropType.RED)).getMinimumWidth());
        float closestDistance = radius * radius;
        int closestPoint = -1;
        int positionX = Math.round(event.getX());
        int positionY = Math.round(event.getY());

        ChartDrop drop;
        for (int i = 0; i <= mRightPointIndex - mLeftPointIndex; i++) {
            drop = mPoints.get(mLeftPointIndex + i);

            // The long operands keep the squares in long arithmetic before they are turned into a
            // float.
            long distanceX = drop.x - mLeftEdgePixel - positionX;
            long distanceY = drop.y - positionY;
            float squaredDistance = distanceX * distanceX + distanceY * distanceY;
            // The > 0 test means a touch exactly on a drop's centre pixel never selects that drop.
            if (squaredDistance < closestDistance && squaredDistance > 0) {
                closestDistance = squaredDistance;
                closestPoint = mLeftPointIndex + i;
            }
        }

        // Tapping the selected drop again, or missing while nothing is selected, changes nothing
        // and does not call the listener.
        if (closestPoint == mSelectedViewIndex) {
            return;
        }

        mSelectedViewIndex = closestPoint;
        invalidate();
        // On a miss, removeSelection runs and then onClick is still called, with -1.
        if (closestPoint == -1) {
            mListener.removeSelection();
        }

        mListener.onClick(mSelectedViewIndex);
    }

    /**
     * Moves both window indices without redrawing; the next setLeftEdge clamps any result that
     * falls out of range.
     */
    public void shiftIndexes(int value) {
        mLeftPointIndex += value;
        mRightPointIndex += value;
    }

    private int getResId(DropType dropType) {
        return mIsExpandedMode ? EXPANDED_RESOURCE_ID : dropType.getFilledResId();
    }

    /**
     * Does not invalidate, so the new drawables show only on the next draw.
     */
    public void setExpandedMode(boolean mode) {
        mIsExpandedMode = mode;
    }

    /**
     * The indices are not reset, but onDraw returns early while the list is empty.
     */
    public void clear() {
        if (mPoints != null) {
            mPoints.clear();
            invalidate();
        }
    }
}
