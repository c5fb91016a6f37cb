/*
 * An image that stays invisible until show() runs the progress_anim animation on it. Attributes
 * set the duration and frame count: SMOOTH_FRAMES_COUNT gives continuous motion, while any other
 * count makes the animation jump between that many fixed positions. hide() clears the animation
 * and hides the view.
 */
package com.cynevia.darioandroid.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.cynevia.darioandroid.R;

public class ProgressImageView extends ImageView {

    public static final int SMOOTH_FRAMES_COUNT = -1;
    private static final int DEFAULT_DURATION = 900;

    private Animation mAnimation;

    public ProgressImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setAnimation(attrs);
        init();
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setAnimation(attrs);
        init();
    }

    /**
     * This constructor reads no attributes, so setAnimation(int, int) has to be called before
     * show().
     */
    public ProgressImageView(Context context) {
        super(context);

        init();
    }

    private void init() {
        setVisibility(View.INVISIBLE);
    }

    private void setAnimation(AttributeSet attrs) {
        TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressImageView);

        // index 1: frames count, index 0: duration
        int count = styledAttrs.getInt(1, SMOOTH_FRAMES_COUNT);
        int duration = styledAttrs.getInt(0, DEFAULT_DURATION);

        styledAttrs.recycle();

        setAnimation(count, duration);
    }

    public void setAnimation(final int framesCount, int duration) {
        mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.progress_anim);
        mAnimation.setDuration(duration);
        if (framesCount == SMOOTH_FRAMES_COUNT)
            mAnimation.setInterpolator(new LinearInterpolator());
        else {
            mAnimation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    // Holds the output flat between frame boundaries. With 8 frames, input 0.3
                    // gives floor(2.4) / 8 = 0.25.
                    return ((float) Math.floor(input * framesCount) / (float) framesCount);
                }
            });
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
        requestLayout();
        startAnimation(mAnimation);
    }

    public void hide() {
        hide(View.INVISIBLE);
    }

    /**
     * Lets the caller choose GONE instead of the default INVISIBLE.
     */
    public void hide(int visibility) {
        clearAnimation();
        setVisibility(visibility);
    }
}
