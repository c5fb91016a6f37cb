/*
 * Draws evenly spaced full-width horizontal grid lines. They are inset at top and bottom by half
 * the graph point size, the same inset PointAreaView uses when it turns values into heights.
 */
package com.cynevia.darioandroid.graph.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cynevia.darioandroid.R;

public class HorizontalLinesView extends View {
    private Paint mPaint;

    private float mPaddingBottom;
    private float mPaddingTop;

    private int mLinesCount = 10;

    public HorizontalLinesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(getResources().getColor(R.color.graph_horizontal_grid));
        mPaint.setStrokeWidth(1);

        // Both insets are half of a1c_graph_point_size, so the top line sits where PointAreaView
        // places value 1 and the bottom line where it places value 0.
        mPaddingBottom = mPaddingTop = getResources().getDimension(R.dimen.a1c_graph_point_size) / 2;
    }

    public void setLinesCount(int linesCount) {
        mLinesCount = linesCount;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float viewWidth = getWidth(), viewHeight = getHeight();

        float linesAreaHeight = viewHeight - mPaddingTop - mPaddingBottom;
        // Needs mLinesCount of at least 2. Example: height 110 with insets of 5 gives an area of
        // 100, and with 10 lines the step is 100 / 9 ≈ 11.1.
        float linesStep  = linesAreaHeight / (mLinesCount - 1);

        canvas.drawLine(0, mPaddingTop, viewWidth, mPaddingTop, mPaint);
        canvas.drawLine(0, viewHeight - mPaddingBottom, viewWidth, viewHeight - mPaddingBottom, mPaint);

        // The first and last lines are drawn above, so the loop covers only the interior indices 1
        // to mLinesCount - 2.
        for (int i = 1; i < mLinesCount - 1; i++) {
            float yPos = mPaddingTop + i * linesStep;

            canvas.drawLine(0, yPos, viewWidth, yPos, mPaint);
        }
    }
}
