/*
 * Draws a horizontal divider under each visible child of a RecyclerView except the last visible
 * one, painted over the items already drawn. Each line spans the list width minus the list's
 * horizontal padding and the given side margin on both sides.
 */
package com.cynevia.darioandroid.fragments.membership.presenter.profile.tool;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecorator extends RecyclerView.ItemDecoration {


    private Drawable divider;
    private int sideMargin;

    public DividerItemDecorator(Drawable divider, int sideMargin) {
        this.divider = divider;
        this.sideMargin = sideMargin;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left   = parent.getPaddingLeft() + sideMargin;
        int right  = parent.getWidth() - parent.getPaddingRight() - sideMargin;
        int childCount = parent.getChildCount();
        // Stopping at childCount-1 skips the last visible child, not the last adapter item; with
        // three children on screen, dividers go under the first two only.
        for (int i = 0; i < childCount-1; i++){

            View element = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) element.getLayoutParams();
            // The divider starts at the child's bottom plus its bottom margin and is as tall as
            // the drawable's intrinsic height.
            int top = element.getBottom() + params.bottomMargin;
            int bot = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bot);
            divider.draw(c);
        }
    }

}
