/*
 * A frame layout that draws one path, supplied from outside with its paint, on top of its content
 * and redraws whenever a new pair is set.
 */
package com.cynevia.darioandroid.fragments.logbook.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DropsView extends FrameLayout {

    private Path mDrawPath;
    private Paint mDrawPaint;

    public DropsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // FrameLayout skips onDraw by default; clearing this flag lets the path drawing below run.
        setWillNotDraw(false);
    }

    public void setDrawPath(Path path, Paint paint) {
        mDrawPath = path;
        mDrawPaint = paint;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until both a path and a paint have been set.
        if (mDrawPath != null && mDrawPaint != null) {
            canvas.drawPath(mDrawPath, mDrawPaint);
        }
    }
}
