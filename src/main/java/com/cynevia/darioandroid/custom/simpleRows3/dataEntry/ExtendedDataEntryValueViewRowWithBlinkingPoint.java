/*
 * Adds a dot that blinks through alternating one-second fade-in and fade-out alpha animations,
 * each of which starts the other when it ends. showBlinkingPoint and hideBlinkingPoint are guarded
 * by mIsBlinking, so repeated calls in the same state do nothing. The row uses its own layout so
 * that the dot view can be found.
 */
package com.cynevia.darioandroid.custom.simpleRows3.dataEntry;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;

public class ExtendedDataEntryValueViewRowWithBlinkingPoint extends ExtendedDataEntryValueViewRow {
    private View mBlinkingPointView;

    /**
     * Guards show and hide so the animation loop is started and stopped at most once per cycle.
     */
    private boolean mIsBlinking;

    private Animation mFadeOutAnimation;
    private Animation mFadeInAnimation;

    public ExtendedDataEntryValueViewRowWithBlinkingPoint(Context context) {
        this(context, null);
    }

    public ExtendedDataEntryValueViewRowWithBlinkingPoint(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        mBlinkingPointView = findViewById(R.id.blinking_point);
    }

    public void showBlinkingPoint() {
        if (!mIsBlinking) {
            mIsBlinking = true;

            // Both animations are built once and reused across show/hide cycles; fillAfter holds
            // the dot at each half's end alpha until the other half starts.
            if (mFadeOutAnimation == null || mFadeInAnimation == null) {
                mFadeInAnimation = new AlphaAnimation(0.f, 1.f);
                mFadeOutAnimation = new AlphaAnimation(1.f, 0.f);

                mFadeInAnimation.setDuration(1000);
                mFadeOutAnimation.setDuration(1000);

                mFadeInAnimation.setFillAfter(true);
                mFadeOutAnimation.setFillAfter(true);
            }

            // Listeners are attached again on every show because hideBlinkingPoint removes them;
            // with each end starting the opposite fade, one full blink takes two seconds.
            mFadeInAnimation.setAnimationListener(new DarioAnimationUtils.AnimationListenerForLazy() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mBlinkingPointView.startAnimation(mFadeOutAnimation);
                }
            });

            mFadeOutAnimation.setAnimationListener(new DarioAnimationUtils.AnimationListenerForLazy() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mBlinkingPointView.startAnimation(mFadeInAnimation);
                }
            });

            mBlinkingPointView.startAnimation(mFadeInAnimation);
            mBlinkingPointView.setVisibility(View.VISIBLE);
        }
    }

    public void hideBlinkingPoint() {
        if (mIsBlinking) {
            mIsBlinking = false;
            // Listeners are removed before clearing so that no end callback can start the other
            // fade again.
            mFadeInAnimation.setAnimationListener(null);
            mFadeOutAnimation.setAnimationListener(null);
            mBlinkingPointView.clearAnimation();
            mBlinkingPointView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.extended_data_entry_value_row_item_blinking_point_layout3version;
    }
}
