/*
 * Draws one column of a line graph: a clickable point view placed vertically by translation, line
 * segments toward the values of the neighbouring columns, and an optional goal line. valueToCoord
 * maps a value of 1 to the top inset and 0 to the bottom inset. setValue shows and positions the
 * point, and if the view has no height yet, onLayout applies the translation once it has one.
 * setLineValues supplies the neighbour values that onDraw joins to this column's point. With no
 * value of its own, the column draws one straight segment from prev to next across its full width.
 */
package com.cynevia.darioandroid.graph.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.cynevia.darioandroid.R;

public class PointAreaView extends FrameLayout {
    private View mPointView;
    private Paint mLinePaint;
    private Paint goalPaint;

    private int mPaddingTop, mPaddingBottom;

    /**
     * Value of this column; null hides the point view.
     */
    private Float mValue;
    private Float goalValue;
    /**
     * Values of the neighbouring columns; either may be null, and then no segment is drawn toward
     * that side.
     */
    private Float mPrev, mNext;

    public PointAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        mPointView = new View(context);
        mPointView.setVisibility(INVISIBLE);
        mPointView.setBackgroundResource(R.drawable.graph_point);

        float pointSize = getResources().getDimension(R.dimen.a1c_graph_point_size);
        // Half the point size is kept free at top and bottom, so a point at value 1 or 0 still
        // fits entirely inside the view.
        mPaddingTop = mPaddingBottom = (int) (pointSize / 2);

        LayoutParams lp = new LayoutParams((int) pointSize, (int) pointSize);
        lp.gravity = Gravity.CENTER_HORIZONTAL;

        addView(mPointView, lp);

        // FrameLayout, as a ViewGroup, skips onDraw by default; without this call no lines or goal
        // line would appear.
        setWillNotDraw(false);

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The stroke is at least 2 px even when the dimension resolves to less.
        mLinePaint.setStrokeWidth(Math.max(getResources().getDimension(R.dimen.a1c_graph_stroke_width), 2));
        mLinePaint.setColor(getResources().getColor(R.color.dario_b6));

        goalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        goalPaint.setStrokeWidth(getResources().getDimension(R.dimen.separator_width));
        goalPaint.setColor(getResources().getColor(R.color.measure_good));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Setting desired Y coordinate of the point once it's measured
        if (mValue != null) {
            applyTranslation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int viewWidth = getWidth();

        if(goalValue != null){
            float yGoalPos = valueToCoord(goalValue);
            canvas.drawLine(0, yGoalPos, viewWidth, yGoalPos, goalPaint);
        }

        if (mValue == null) {
            if (mPrev != null && mNext != null) {
                // With no own value, one segment runs from prev at the left edge to next at the
                // right edge, so the graph line continues across the gap.
                canvas.drawLine(0, valueToCoord(mPrev), viewWidth, valueToCoord(mNext), mLinePaint);
            }
        } else {
            if (mPrev != null) {
                float y = valueToCoord(mPrev);
                // Left half: from prev at x = 0 to this point at the horizontal centre.
                canvas.drawLine(0, y, viewWidth / 2, valueToCoord(mValue), mLinePaint);
            }

            if (mNext != null) {
                // Right half: from next at the right edge back to this point at the centre.
                canvas.drawLine(viewWidth, valueToCoord(mNext), viewWidth / 2, valueToCoord(mValue), mLinePaint);
            }
        }
    }

    public void setLineValues(Float prev, Float next) {
        mPrev = prev;
        mNext = next;

        invalidate();
    }

    public void setValue(Float value) {
        mValue = value;

        if (mValue == null) {
            mPointView.setVisibility(INVISIBLE);
        } else {
            mPointView.setVisibility(VISIBLE);
            applyTranslation();
        }
    }

    public void setGoalValue(Float goalValue) {
        this.goalValue = goalValue;
    }

    private float valueToCoord(float value) {
        // Example: height 110 and insets 5 give value 1 → 5, value 0 → 105 and value 0.5 → 0.5 ×
        // 100 + 5 = 55.
        return (1 - value) * (getHeight() - mPaddingTop - mPaddingBottom) + mPaddingTop;
    }

    private void applyTranslation() {
        // Before layout the height is 0, so every value would map to the top inset; onLayout
        // repeats this call once the view is measured.
        if (getHeight() == 0)
            return;

        // Subtracting half the point's height centres the point on the value's coordinate;
        // horizontal centring comes from the gravity set in init.
        float yPoint = valueToCoord(mValue) - mPointView.getHeight() / 2;
        mPointView.setTranslationY(yPoint);
    }

    public void setOnPointClickListener(OnClickListener l) {
        mPointView.setOnClickListener(l);
    }
}
