/*
 * A vertical row that animates in and out by scaling itself on Y while moving its bottom margin,
 * so views below it close or open the gap. Subclasses build their content in init during
 * construction. Each measure stores the measured height, which collapse uses to size the margin
 * shift. collapse and expand cancel any earlier animator before making a new one, so at most one
 * drives the margin. expandInstantly skips the animation and resets the margin now, or after a
 * post if the row has no layout params yet.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login.views;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;

public abstract class CollapsingItem extends LinearLayout {
    protected static final float COLLAPSE_ANIMATION_PIVOT = 0.5f;

    private ObjectAnimator mAnimator;
    private int mTotalHeight;

    public CollapsingItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
        init(context);

        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CollapsingItem, 0, 0);
        boolean expandInstantly;

        try {
            // Index 0 is the first attribute of the CollapsingItem styleable, and it defaults to
            // false when not set.
            expandInstantly = styledAttributes.getBoolean(0, false);
        } finally {
            // Recycled in finally, so the TypedArray is released even if reading it throws.
            styledAttributes.recycle();
        }

        if (expandInstantly) {
            expandInstantly();
        }
    }

    /**
     * Runs inside this constructor, before any subclass field initializers or constructor body, so
     * subclass fields still hold their default values here.
     */
    protected abstract void init(Context context);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mTotalHeight = getMeasuredHeight();
    }

    public void collapse() {
        if (mAnimator != null) {
            mAnimator.cancel(); // Stop previously running animation
        }

        mAnimator = DarioAnimationUtils.scaleY(CollapsingItem.this, COLLAPSE_ANIMATION_PIVOT, 0,
                getResources().getInteger(R.integer.get_started_collapse_item_animation_duration));

        final MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        // Read once, so every frame works from the starting margin instead of building on the last
        // frame.
        final int initialMargin = lp.bottomMargin;

        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // The margin moves from initialMargin to minus the full height. With height 100
                // and margin 10, fraction 0.5 gives 10 - 55 = -45, and fraction 1 gives -100,
                // which pulls the following views up over the shrunken row.
                lp.bottomMargin = initialMargin - (int) ((mTotalHeight + initialMargin) * fraction);
                requestLayout();
            }
        });
    }

    public void expand() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }

        mAnimator = DarioAnimationUtils.scaleY(CollapsingItem.this, COLLAPSE_ANIMATION_PIVOT, 1,
                getResources().getInteger(R.integer.get_started_collapse_item_animation_duration));

        final MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        final int initialMargin = lp.bottomMargin;

        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // The margin falls in a straight line to 0. Starting from -100, it is -50 halfway
                // and 0 at the end.
                lp.bottomMargin = (int) (initialMargin * (1 - fraction));
                requestLayout();
            }
        });
    }

    public void expandInstantly() {
        this.setScaleY(1);

        MarginLayoutParams layoutParams = (MarginLayoutParams) this.getLayoutParams();
        // Layout params are null until the row is added to a parent, for example when this runs
        // from the constructor. In that case the reset waits in a posted runnable.
        if (layoutParams != null) {
            layoutParams.bottomMargin = 0;
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    MarginLayoutParams lp = (MarginLayoutParams) CollapsingItem.this.getLayoutParams();
                    lp.bottomMargin = 0;
                    CollapsingItem.this.requestLayout();
                }
            });
        }
    }
}
