package com.cynevia.darioandroid.custom.waveform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one buffer of 16-bit audio samples as a waveform across the view, full scale at the
 * top and bottom edges.
 */
public class WaveformView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private short[] mSamples;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.rgb(0, 150, 136));
        mPaint.setStrokeWidth(2f);
    }

    public void setSamples(short[] samples) {
        mSamples = samples;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        short[] samples = mSamples;
        int width = getWidth();
        int height = getHeight();
        if (samples == null || samples.length == 0 || width == 0) {
            return;
        }
        float center = height / 2f;
        float scale = center / -Short.MIN_VALUE;
        mPath.reset();
        for (int x = 0; x < width; x++) {
            short sample = samples[(int) ((long) x * samples.length / width)];
            float y = center - sample * scale;
            if (x == 0) {
                mPath.moveTo(x, y);
            } else {
                mPath.lineTo(x, y);
            }
        }
        canvas.drawPath(mPath, mPaint);
    }
}
