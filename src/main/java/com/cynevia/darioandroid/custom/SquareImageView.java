/*
 * Image view that measures itself normally and then forces a square, using the smaller of the
 * measured width and height as the side.
 */
package com.cynevia.darioandroid.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Class which always display image as square
 */
public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        // A measured size of 300×200 becomes 200×200. Because the view can only shrink, it never
        // exceeds what the parent allowed.
        int minSize = Math.min(measuredWidth, measuredHeight);

        setMeasuredDimension(minSize, minSize);
    }
}
