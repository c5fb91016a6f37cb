/*
 * Draws straight line segments between consecutive ChartDrop points in a horizontally scrolled
 * chart. Points are in content coordinates, and setLeftEdge gives the scroll offset that is
 * subtracted when drawing. On each draw, countIndexes moves two cached indexes from where they
 * were last left, so only segments near the visible window are drawn; setPoints resets both
 * indexes to 0, and shiftIndexes moves both by the same amount.
 */
package com.cynevia.darioandroid.fragments.logbook.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.cynevia.darioandroid.R;

import java.util.LinkedList;

public class ChartLines extends View {

    private LinkedList<ChartDrop> mPoints;

    private Paint mLinePaint;

    private int mLeftEdgePixel;
    private int mLeftPointIndex;
    private int mRightPointIndex;

    public ChartLines(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartLines(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStrokeWidth(getResources().getDimension(R.dimen.logbook_chart_drops_line_width));
        mLinePaint.setColor(getResources().getColor(R.color.dario_b16));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn for no list or an empty one, which also keeps countIndexes from
        // indexing an empty list.
        if (mPoints == null || mPoints.isEmpty()) {
            return;
        }
        countIndexes();
        Point prev = mPoints.get(mLeftPointIndex);
        for (int i = 1; i <= mRightPointIndex - mLeftPointIndex; i++) {
            Point current = mPoints.get(mLeftPointIndex + i);
            // Subtracting the left edge turns content x into view x; y is used as is.
            canvas.drawLine(prev.x - mLeftEdgePixel, prev.y, current.x - mLeftEdgePixel, current.y, mLinePaint);
            prev = current;
        }
    }

    /**
     * The left index ends one before the first point at or past the left edge, and the right index
     * ends at the first point at or past the right edge, so segments crossing either edge are
     * drawn. Example: x = 0,100,200,300, left edge 150, width 100: left stops at 2 then steps back
     * to 1, right stops at 3, drawing 1-2 and 2-3.
     */
    private void countIndexes() {
        int rightEdgePixel = mLeftEdgePixel + getWidth();
        if (mPoints.get(mLeftPointIndex).x < mLeftEdgePixel) {
            while (mPoints.get(mLeftPointIndex).x < mLeftEdgePixel && mPoints.size() > mLeftPointIndex + 1) {
                mLeftPointIndex++;
            }
            if (mLeftPointIndex > 0) {
                mLeftPointIndex--;
            }
        } else {
            while (mPoints.get(mLeftPointIndex).x > mLeftEdgePixel && mLeftPointIndex > 0) {
                mLeftPointIndex--;
            }
        }
        if (mPoints.get(mRightPointIndex).x < rightEdgePixel) {
            while (mPoints.get(mRightPointIndex).x < rightEdgePixel && mPoints.size() > mRightPointIndex + 1) {
                mRightPointIndex++;
            }
        } else {
            while (mPoints.get(mRightPointIndex).x > rightEdgePixel && mRightPointIndex > 0) {
                mRightPointIndex--;
            }
            if (mPoints.size() > mRightPointIndex + 1) {
                mRightPointIndex++;
            }
        }
    }

    public void setPoints(LinkedList<ChartDrop> values) {
        mPoints = values;
        mLeftPointIndex = mRightPointIndex = 0;
    }

    public void setLeftEdge(int leftEdgePixel) {
        mLeftEdgePixel = leftEdgePixel;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public int getLeftPointIndex() {
        return mLeftPointIndex;
    }

    public int getRightPointIndex() {
        return mRightPointIndex;
    }

    /**
     * Example: after n points are put before the current ones, shifting by n keeps both indexes on
     * the same points.
     */
    public void shiftIndexes(int delta) {
        mLeftPointIndex += delta;
        mRightPointIndex += delta;
    }
}
