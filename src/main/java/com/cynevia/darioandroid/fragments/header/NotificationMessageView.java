/*
 * A centered text label drawn on top of a filled circle.
 */
package com.cynevia.darioandroid.fragments.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.FontTextView;

public class NotificationMessageView extends FontTextView {

    private Paint mPaint;

    public NotificationMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(getResources().getColor(R.color.dario_b6));
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();
        // Half the shorter side is used as the radius, so a 40x30 view gets 15 and the circle fits
        // the height; drawing it before super.onDraw puts the text on top.
        final float radius = Math.min(width, height) * 0.5f;
        canvas.drawCircle(width * 0.5f, height * 0.5f, radius, mPaint);
        super.onDraw(canvas);
    }
}
