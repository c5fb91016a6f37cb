/*
 * An ImageView that, when it has a drawable, takes the full width offered and a height that keeps
 * the drawable's proportions, falling back to normal measuring if that step throws.
 */
package com.cynevia.darioandroid.fragments.help.walkthrough.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScaleImageView extends ImageView {

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            Drawable drawable = getDrawable();

            if (drawable == null) {
                setMeasuredDimension(0, 0);
            } else {
                int measureSpecWidth = MeasureSpec.getSize(widthMeasureSpec);
                int width = measureSpecWidth;
                // Example: 1080 px offered for a 720 × 480 image gives 1080 × 480 / 720 = 720 px
                // high.
                int height = (int) ((float) width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
                setMeasuredDimension(width, height);
            }
        } catch (Exception e) {
            // Any exception falls back to ImageView's own measuring.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
