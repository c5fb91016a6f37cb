/*
 * A RecyclerView decoration that draws a 1 px vertical line at the right edge of each visible
 * child. The line spans the parent's padded height and is drawn after the children, so it appears
 * on top of them.
 */
package com.cynevia.darioandroid.graph.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;

public class WeakItemDividerDecoration extends RecyclerView.ItemDecoration {
    private Paint mDividerPaint;

    public WeakItemDividerDecoration() {
        mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDividerPaint.setStyle(Paint.Style.STROKE);
        mDividerPaint.setStrokeWidth(1f);

        // The colour comes from the application singleton's resources, so Dario.getInstance() must
        // already be available when this is constructed.
        mDividerPaint.setColor(Dario.getInstance().getResources().getColor(R.color.a1c_graph_vertical_line));
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int parentTop = parent.getPaddingTop();
        // The lines stop at the parent's top and bottom padding instead of covering the full
        // height.
        int parentBottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The x position is the child's right edge plus its right margin, which is the
            // boundary with the slot next to it.
            float xPosition = child.getRight() + params.rightMargin;

            c.drawLine(xPosition, parentTop, xPosition, parentBottom, mDividerPaint);
        }
    }
}
