/*
 * Plays a falling drop that turns into the logo and reports each stage to a listener. Two stacked
 * images, the drop and a morph image, share this view. startDropAnimation moves and grows the
 * whole view and fades the morph image in near the end of the fall. Shortly before the fall ends
 * it starts a timed sequence that swaps the morph image through six frames and then fades it out.
 * The listener hears onMorph when the sequence starts, onAlmostDrop when the fade begins and
 * onDrop when it ends.
 */
package com.cynevia.darioandroid.welcome.splashviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;

public class SplashDropView extends FrameLayout {

    private static final float SCALE_PIVOT = 0.5f;
    private static final int FRAMES_COUNT = 6;
    private ImageView mDropView;
    private ImageView mMorphView;
    private LayoutParams mLayoutParams;
    private static final float SCALE_FACTOR = 0.5f;

    public SplashDropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mDropView = new ImageView(getContext());
        mMorphView = new ImageView(getContext());
        mMorphView.setVisibility(INVISIBLE);
        mDropView.setImageResource(R.drawable.splash_drop);
        mMorphView.setImageResource(R.drawable.splash_anim_1);
        addView(mDropView);
        addView(mMorphView);
        // Layout params exist only once attached, so they are read on a posted pass; the cast
        // assumes FrameLayout.LayoutParams, and the drop's end handler relies on this having run.
        post(() -> mLayoutParams = (LayoutParams) getLayoutParams());
    }

    public void startDropAnimation(int dropRange, int translateDuration, OnDropListener onDropListener) {
        AnimationSet splashDropAndMorphDropSet = new AnimationSet(true);
        // dropRange is in pixels, positive downward; the view also grows from half to full size
        // about its centre.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, dropRange);
        splashDropAndMorphDropSet.setFillAfter(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(SCALE_FACTOR, 1f, SCALE_FACTOR, 1f, Animation.RELATIVE_TO_SELF, SCALE_PIVOT, Animation.RELATIVE_TO_SELF, SCALE_PIVOT);
        splashDropAndMorphDropSet.addAnimation(translateAnimation);
        splashDropAndMorphDropSet.addAnimation(scaleAnimation);
        splashDropAndMorphDropSet.setDuration(translateDuration);
        splashDropAndMorphDropSet.setAnimationListener(new DarioAnimationUtils.AnimationListenerForLazy() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mDropView.setVisibility(INVISIBLE);
                clearAnimation();
                // A real top margin replaces the animated offset so the view keeps its final
                // position after clearAnimation instead of jumping back up.
                mLayoutParams.topMargin = dropRange;
                requestLayout();
            }
        });
        showMorphView(translateDuration);
        startAnimation(splashDropAndMorphDropSet);
        // With translateDuration 800, the morph image fades in from 600 to 800 ms and frames start
        // at 700 ms, overlapping the fall's last 100 ms.
        postDelayed(() -> startMorphDrop(onDropListener), translateDuration - 100);
    }

    private void showMorphView(int splashDropAnimationDuration) {
        mMorphView.setVisibility(VISIBLE);
        Animation alphaAnim = new AlphaAnimation(0f, 1f);
        alphaAnim.setDuration(200);
        alphaAnim.setStartOffset(splashDropAnimationDuration - 200);
        mMorphView.startAnimation(alphaAnim);
    }

    private void startMorphDrop(OnDropListener onDropListener) {
        onDropListener.onMorph();
        int[] dropFrames = new int[]{R.drawable.splash_anim_2, R.drawable.splash_anim_3,
                R.drawable.splash_anim_4, R.drawable.splash_anim_5,
                R.drawable.splash_anim_6, R.drawable.splash_anim_7};
        int morphDropFrameDuration = getResources().getInteger(R.integer.drop_logo_frame_change_duration);
        // Seven steps are scheduled at frameIndex × the frame duration: steps 0 to 5 show
        // dropFrames in order, step 6 starts the fade-out; at 50 ms per frame the fade starts at
        // 300 ms and onDrop follows about 150 ms later.
        for (int i = 0; i < FRAMES_COUNT + 1; i++) {
            final int frameIndex = i;
            postDelayed(() -> {
                if (frameIndex == FRAMES_COUNT) {
                    mMorphView.setVisibility(INVISIBLE);
                    Animation fadeInAnim = new AlphaAnimation(1f, 0f);
                    fadeInAnim.setInterpolator(new DecelerateInterpolator());
                    fadeInAnim.setDuration(150);
                    fadeInAnim.setAnimationListener(new DarioAnimationUtils.AnimationListenerForLazy() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            onDropListener.onAlmostDrop();
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            onDropListener.onDrop();
                        }

                    });
                    mMorphView.startAnimation(fadeInAnim);
                } else {
                    mMorphView.setImageResource(dropFrames[frameIndex]);
                }
            }, morphDropFrameDuration * frameIndex);
        }
    }

    public interface OnDropListener {
        /**
         * Called when the morph image's closing fade ends; the scene hides this view and starts
         * the preloader.
         */
        void onDrop();

        // starts Dario label fade in when morph animation is started
        void onMorph();

        // show dario logo when morph animation almost finished
        void onAlmostDrop();
    }
}
