/*
 * Custom header view for data entry, with a colored sub-header background, a title, a drop image,
 * an icon and a right-side image. startAnimation runs a two-phase intro. Phase one scales the drop
 * and icon up from nothing. When the drop's scale ends, phase two grows the background, slides the
 * icon and drop to the left while the drop fades, and fades the title in. The end of the
 * background growth hides the drop and calls the listener. The right image fades in or out from
 * its current alpha. Two flags make sure only one direction runs at a time, and color changes
 * animate from the last requested color.
 */
package com.cynevia.darioandroid.fragments.entry;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;
import com.cynevia.darioandroid.utils.MathUtils;

public class DataEntryGlucoseHeaderView extends FrameLayout {

    private ImageView mSubHeaderIcon;
    private View mSubHeader;
    private ImageView mSubHeaderDrop;
    private View mSubHeaderBackground;
    private TextView mSubHeaderTitle;
    private ImageView mSubHeaderRightImage;
    private View mSubHeaderTitleLayout;

    private ObjectAnimator mBackgroundColorAnimator;
    /**
     * The last requested background color, which starts as dario_b6 in init. Requests for the same
     * color are skipped.
     */
    private int mCurrentBackgroundColor;

    /**
     * Durations and offset in milliseconds. The glucometer duration and the offset are used only
     * for the right-image fade that startAnimation starts.
     */
    public static final int STATE_CHANGE_EFFECT_DURATION = 300;
    private static final int STATE_CHANGE_EFFECT_DURATION_FROM_GLUCOMETER = 750;
    private static final int STATE_CHANGE_EFFECT_OFFSET = 1000;

    /**
     * At most one of these flags is true. Starting one direction clears the other and its
     * animation. Nothing clears them when an animation ends, so a finished fade-in keeps later
     * fade-in calls from running until a fade-out starts.
     */
    private boolean mIsRightImageAnimatingIn;
    private boolean mIsRightImageAnimatingOut;

    public DataEntryGlucoseHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }


    private void init() {
        inflate(getContext(), R.layout.data_entry_header_view, this);

        mSubHeader = findViewById(R.id.sub_header);
        mSubHeaderBackground = mSubHeader.findViewById(R.id.sub_header_background);
        mSubHeaderTitleLayout = findViewById(R.id.sub_header_title_layout);
        mSubHeaderTitle = (TextView)mSubHeaderTitleLayout.findViewById(R.id.sub_header_title);
        mSubHeaderRightImage = (ImageView) findViewById(R.id.sub_header_right_image);
        mSubHeaderIcon = (ImageView) findViewById(R.id.sub_header_image);
        mSubHeaderDrop = (ImageView)findViewById(R.id.sub_header_drop);

        mCurrentBackgroundColor = getResources().getColor(R.color.dario_b6);
        mSubHeaderBackground.setBackgroundColor(mCurrentBackgroundColor);
    }

    private void startFadeInAnimation(int duration, int startOffset) {
        if (mIsRightImageAnimatingIn) {
            return;
        }
        mIsRightImageAnimatingIn = true;
        if (mIsRightImageAnimatingOut) {
            mIsRightImageAnimatingOut = false;
            mSubHeaderRightImage.clearAnimation();
        }
        // Starts from the current alpha, so a reversed fade continues from where it is. The
        // duration scales with the distance left. For example, alpha 0.4 with 300 ms gives 180 ms
        // for 0.4 to 1.
        final float startAlpha = mSubHeaderRightImage.getAlpha();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                mSubHeaderRightImage.setAlpha(startAlpha + interpolatedTime * (1f - startAlpha)) ;
            }
        };
        animation.setDuration(Math.round(duration * (1f - startAlpha)));
        if (startOffset > 0) {
            animation.setStartOffset(startOffset);
        }
        mSubHeaderRightImage.startAnimation(animation);
    }

    private void startFadeInAnimation() {
        startFadeInAnimation(STATE_CHANGE_EFFECT_DURATION, 0);
    }

    private void startFadeOutAnimation() {
        if (mIsRightImageAnimatingOut) {
            return;
        }
        mIsRightImageAnimatingOut = true;
        if (mIsRightImageAnimatingIn) {
            mIsRightImageAnimatingIn = false;
            mSubHeaderRightImage.clearAnimation();
        }
        final float startAlpha = mSubHeaderRightImage.getAlpha();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                mSubHeaderRightImage.setAlpha(startAlpha * (1f - interpolatedTime)) ;
            }
        };
        // The duration is proportional to the current alpha. Alpha 1 takes 300 ms, 0.5 takes 150
        // ms, and 0 gives a zero-length animation.
        animation.setDuration(Math.round(startAlpha * STATE_CHANGE_EFFECT_DURATION));
        mSubHeaderRightImage.startAnimation(animation);
    }

    public void setSubHeaderTitleVisibility(int visibility) {
        mSubHeaderTitle.setVisibility(visibility);
    }

    public void setSubHeaderTitleText(String title) {
        mSubHeaderTitle.setText(title);
    }

    public void setSubHeaderBackgroundVisibility  (int visibility) {
        mSubHeaderBackground.setVisibility(visibility);
    }

    public void setHeaderDropVisibility(final int visibility) {
        mSubHeaderDrop.setVisibility(visibility);
    }

    public void setSubHeaderBackground(int backgroundColor) {
        // Any running color animator is cancelled. The new one starts from the previously
        // requested color, not from the color on screen mid-animation.
        if (mCurrentBackgroundColor != backgroundColor) {
            if (mBackgroundColorAnimator != null) {
                mBackgroundColorAnimator.cancel();
            }
            mBackgroundColorAnimator = DarioAnimationUtils.changeBackgroundColor(mSubHeaderBackground, mCurrentBackgroundColor, backgroundColor, DataEntryGlucoseHeaderView.STATE_CHANGE_EFFECT_DURATION);
            mCurrentBackgroundColor = backgroundColor;
        }
    }

    public void setSubHeaderImageResource(int imageResource) {
        // Resource 0 means no image. The old drawable stays set and only fades out.
        if (imageResource == 0) {
            startFadeOutAnimation();
        } else {
            mSubHeaderRightImage.setImageResource(imageResource);
            startFadeInAnimation();
        }
    }

    /**
     * startAnimation only ever calls onAnimationEnd, and it does so when the phase-two background
     * scale finishes.
     */
    public interface PhaseAnimationListener {
        void onAnimationStart();
        void onAnimationEnd();

    }

    /**
     * Uses the views' measured widths, so it only gives the intended motion after layout. The
     * listener must be non-null because it is called at the end.
     */
    public void startAnimation(final PhaseAnimationListener phase2AnimationListener) {
        final int phase1Duration = getResources().getInteger(R.integer.data_entry_animation_phase_1_duration);
        final int phase2Duration = getResources().getInteger(R.integer.data_entry_animation_phase_2_duration);

        // Fraction of the sub-header width at which the drop ends. For example, with a sub-header
        // of 400 px and a drop of 40 px this gives 0.05, so the move below goes to -0.95 of the
        // parent's width.
        final float dropEndX = mSubHeaderDrop.getWidth() / 2f / mSubHeader.getWidth();
        // The icon's end position as a fraction: two 17 dp margins plus the icon's width, divided
        // by the sub-header width.
        final float iconEndX = (MathUtils.convertDpToPixel(17, this.getContext()) * 2 + mSubHeaderIcon.getWidth()) / mSubHeader.getWidth();


        // Both phase-one scales grow from 0 to full size around the view's center and hold their
        // end state.
        ScaleAnimation phase1_DropAnimation = new ScaleAnimation(0, 1, 0, 1, mSubHeaderDrop.getWidth() / 2, mSubHeaderDrop.getHeight() / 2);
        phase1_DropAnimation.setDuration(phase1Duration);
        phase1_DropAnimation.setFillAfter(true);
        mSubHeaderDrop.startAnimation(phase1_DropAnimation);

        ScaleAnimation phase1_IconAnimation = new ScaleAnimation(0, 1, 0, 1, mSubHeaderIcon.getWidth() / 2, mSubHeaderIcon.getHeight() / 2);
        phase1_IconAnimation.setDuration(phase1Duration);
        phase1_IconAnimation.setFillAfter(true);

        // Grows horizontally only, from zero width, pivoting at the drop's center near the right
        // edge, so the bar spreads out from where the drop sits.
        final ScaleAnimation phase2_BackgroundScaleAnimation = new ScaleAnimation(0, 1, 1, 1, mSubHeader.getWidth() -mSubHeaderDrop.getWidth() / 2, 0);
        phase2_BackgroundScaleAnimation.setDuration(phase2Duration);

        final TranslateAnimation phase2_DropMoveAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, dropEndX - 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        phase2_DropMoveAnimation.setFillAfter(true);
        phase2_DropMoveAnimation.setDuration(phase2Duration);

        Animation phase2_DropFadeAnimation = new AlphaAnimation(1, 0);
        phase2_DropFadeAnimation.setDuration(phase2Duration);

        // The fade and the move run together. The false argument lets each keep its own
        // interpolator.
        AnimationSet phase2_DropMoveAnimationSet = new AnimationSet(false);
        phase2_DropMoveAnimationSet.addAnimation(phase2_DropFadeAnimation);
        phase2_DropMoveAnimationSet.addAnimation(phase2_DropMoveAnimation);


        final TranslateAnimation phase2_IconMoveAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, iconEndX - 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        phase2_IconMoveAnimation.setFillAfter(true);
        phase2_IconMoveAnimation.setDuration(phase2Duration);
        // Once the move ends, the icon is placed on the left through layout rules, and the held
        // translation is cleared so the offset isn't applied twice.
        phase2_IconMoveAnimation.setAnimationListener(new DarioAnimationUtils.AnimationListenerForLazy() {
            @Override
            public void onAnimationEnd(Animation animation) {
                setHeaderIconLeftAlignment();
                mSubHeaderIcon.clearAnimation();
            }
        });

        // The title fades in over 275 ms, starting 320 ms after phase two begins. It becomes
        // visible when the fade starts.
        Animation phase2_TitleAnimation = new AlphaAnimation(0, 1);
        phase2_TitleAnimation.setDuration(275);
        phase2_TitleAnimation.setStartOffset(320);
        phase2_TitleAnimation.setAnimationListener(new DarioAnimationUtils.AnimationListenerForLazy() {
            @Override
            public void onAnimationStart(Animation animation) {
                setSubHeaderTitleVisibility(View.VISIBLE);
            }
        });


        // Phase two is chained to the end of the drop's phase-one scale. The icon's phase-one
        // scale uses the same duration.
        phase1_DropAnimation.setAnimationListener(new DarioAnimationUtils.AnimationListenerForLazy() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mSubHeaderBackground.setVisibility(View.VISIBLE);
                mSubHeaderBackground.startAnimation(phase2_BackgroundScaleAnimation);
                mSubHeaderIcon.startAnimation(phase2_IconMoveAnimation);
                mSubHeaderDrop.startAnimation(phase2_DropMoveAnimationSet);


                mSubHeaderTitleLayout.startAnimation(phase2_TitleAnimation);

            }
        });

        // The drop's held animation is cleared and the drop is removed from layout before the
        // caller is told the intro is done.
        phase2_BackgroundScaleAnimation.setAnimationListener(new DarioAnimationUtils.AnimationListenerForLazy() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mSubHeaderDrop.clearAnimation();
                mSubHeaderDrop.setVisibility(View.GONE);
                phase2AnimationListener.onAnimationEnd();
            }
        });

        // Starting both phase-one scales sets off the whole chained sequence.
        mSubHeaderDrop.startAnimation(phase1_DropAnimation);
        mSubHeaderIcon.startAnimation(phase1_IconAnimation);

        // Puts the right image back at near-zero alpha and resets its flag so the fade-in below
        // can run. It takes about 743 ms, 750 × 0.99 rounded, after a 1000 ms delay.
        mIsRightImageAnimatingIn = false;
        mSubHeaderRightImage.setAlpha(0.01f);
        mSubHeaderRightImage.clearAnimation();
        startFadeInAnimation(STATE_CHANGE_EFFECT_DURATION_FROM_GLUCOMETER, STATE_CHANGE_EFFECT_OFFSET);

    }

    public void setHeaderIconLeftAlignment() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSubHeaderIcon.getLayoutParams();
        // A value of 0 removes the right-align rule. With the right margin also zeroed, the icon
        // falls back to its left position in the RelativeLayout.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        layoutParams.rightMargin = 0;
        mSubHeaderIcon.requestLayout();
    }

}
