/*
 * A square pie-style gauge. It fills a wedge clockwise from 12 o'clock by a percentage and,
 * optionally, draws a fixed half-disc in a second colour on top. setSwipeAngle jumps straight to
 * the angle. setSwipeAngleSmooth starts a background thread that moves one degree per step and
 * posts invalidate to the UI thread through the host Activity. The volatile busy and stop flags
 * coordinate those two paths. Without an Activity context, the smooth call falls back to the
 * immediate one.
 */
package com.cynevia.darioandroid.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.utils.DarioUtils;

public class CustomMeasurementCircle extends FrameLayout {

    public static final int DEFAULT_DRAW_DURATION = 500;

    /**
     * The sweep in degrees; 0 means nothing is drawn. It is written both by the animation thread
     * and by setSwipeAngle.
     */
    private int mSwipeAngle = 0;
    private Paint mBGPaint;
    private Paint mSecondColorPaint;
    private int mBGColor;
    private RectF oval;
    private boolean useSecondColor = false;
    private Activity mActivity;
    /**
     * True while an animation thread runs. Further smooth requests are ignored until it clears.
     */
    private volatile boolean busy = false;
    /**
     * Set by setSwipeAngle to end a running animation, and cleared when a new one starts.
     */
    private volatile boolean shouldStopSlowDrawing = false;

    public CustomMeasurementCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomMeasurementCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        // Needed for runOnUiThread. For any other context, mActivity stays null and animation is
        // disabled.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
        mBGColor = getContext().getResources().getColor(R.color.dario_b7);
        setWillNotDraw(false);

        initPaint();
    }

    public void initPaint() {
        mBGPaint = new Paint();
        mBGPaint.setColor(mBGColor);
    }

    /**
     * Overridden so the colour applies to the wedge paint and not to the view's background. The
     * change shows on the next draw.
     */
    @Override
    public void setBackgroundColor(int color) {
        mBGPaint = new Paint();
        mBGPaint.setColor(color);
    }

    /**
     * -1 turns the overlay off. As an ARGB int, -1 is opaque white, so white cannot be chosen as
     * the second colour.
     */
    public void setUseSecondColor(int color) {
        if (color == -1) {
            useSecondColor = false;
            return;
        }

        mSecondColorPaint = new Paint();
        mSecondColorPaint.setColor(color);

        useSecondColor = true;
    }

    /**
     * Each percent is 3.6 degrees, so 50 gives 180 and 100 gives 360. Any animation still running
     * is told to stop.
     */
    public void setSwipeAngle(int percent) {
        //360 degree / 100 percent = 3.6
        DarioUtils.log("percent " + percent);
        stopSwipeAngleSmooth();
        mSwipeAngle = (int) (percent * 3.6f);
        DarioUtils.log("angle  " + mSwipeAngle);
    }

    public void setSwipeAngleSmooth(int percent) {
        setSwipeAngleSmooth(percent, DEFAULT_DRAW_DURATION);
    }

    /**
     * Example: moving from 0 to 50% (180 degrees) over 500ms waits (int)(500 / 180) = 2ms per
     * degree. A duration of 0 means no wait at all.
     */
    public void setSwipeAngleSmooth(int percent, int aminTime) {
        if (busy) {
            return;
        }

        if (mActivity == null) {
            setSwipeAngle(percent);
            return;
        }

        busy = true;
        startSwipeAngleSmooth();

        final int mAnimationDuration = aminTime;
        final int newSwipeAngle = (int) (percent * 3.6f);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // If the angle is already at the target, the float division gives infinity, but
                // the loop below never runs, so no sleep happens.
                final int mTimeToWait = mAnimationDuration != 0 ? (int) ((float) mAnimationDuration / Math.abs(newSwipeAngle - mSwipeAngle)) : 0;
                // Moves one degree toward the target in either direction. It stops on reaching it
                // or when setSwipeAngle sets the stop flag.
                while (mSwipeAngle != newSwipeAngle && !shouldStopSwipeAngleSmooth()) {

                    int mDrawingDirection = (newSwipeAngle > mSwipeAngle) ? 1 : -1;
                    mSwipeAngle = mSwipeAngle + mDrawingDirection;

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            invalidate();
                        }
                    });

                    try {
                        Thread.sleep(mTimeToWait);
                    } catch (InterruptedException ignored) {
                    }
                }
                // Clearing busy lets the next smooth request start a new thread.
                busy = false;
            }
        };
        Thread mThread = new Thread(runnable);
        mThread.start();
    }

    private boolean shouldStopSwipeAngleSmooth() {
        return shouldStopSlowDrawing;
    }

    private void stopSwipeAngleSmooth() {
        shouldStopSlowDrawing = true;
    }

    private void startSwipeAngleSmooth() {
        shouldStopSlowDrawing = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final int width = (right - left);
        final int height = (bottom - top);
        // The oval is a square whose side is the width, centred vertically. For example, 200x300
        // gives (0, 50, 200, 250).
        oval = new RectF(width / 2 - width / 2, height / 2 - width / 2, width / 2 + width / 2, height / 2 + width / 2);

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Makes the layout params square at the smaller measured dimension. The change applies on
        // a later layout pass.
        layoutParams.height = layoutParams.width = Math.min(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mSwipeAngle == 0) {
            return;
        }

        // 270 degrees is 12 o'clock on Android's canvas, where 0 is 3 o'clock and angles grow
        // clockwise.
        canvas.drawArc(oval, 270, mSwipeAngle, true, mBGPaint);
        if (useSecondColor) {
            // The second colour always covers the half from 315 to 135 degrees, whatever the
            // current sweep, but only when the sweep is nonzero.
            canvas.drawArc(oval, 315, 180, true, mSecondColorPaint);
        }
    }
}
