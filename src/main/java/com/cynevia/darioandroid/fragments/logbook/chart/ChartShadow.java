package com.cynevia.darioandroid.fragments.logbook.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cynevia.darioandroid.R;

/** Draws a translucent shade over the part of the view that lies
 *  to the right of the value pixel, taking the left edge into account.
 */
public class ChartShadow extends View {

    private Paint mPaint;
    private int mLeftEdge;
    private int mValuePixel;

    public ChartShadow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.dario_b4));
        // Set after setColor, which would otherwise replace the alpha.
        mPaint.setAlpha(33);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        // Width of the shaded strip in view pixels. Example: left edge 100, width 300, value pixel
        // 250 gives 150, shading x 150 to 300.
        int size = mLeftEdge + width - mValuePixel;
        if (size > 0) {
            canvas.drawRect(width - size, 0, width, getHeight(), mPaint);
        }
    }

    public void setLeftEdge(int position) {
        mLeftEdge = position;
        invalidate();
    }

    /**
     * Does not invalidate. The change shows on the next setLeftEdge.
     */
    public void setValuePixel(int value) {
        mValuePixel = value;
    }

}
