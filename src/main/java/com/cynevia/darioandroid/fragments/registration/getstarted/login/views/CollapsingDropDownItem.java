/*
 * Adds a drop-down child to a collapsing row. The drop-down grows to its natural height and
 * shrinks back, with a duration taken from resources. setDropDownView must be called before
 * showDropDownView or hideDropDownView, because both use the view without a null check. The view
 * goes in at child index 1 with scale 0. The first measure records its height and then hides it.
 * The first show then sets its height to 0 and makes it visible before expanding.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;

public abstract class CollapsingDropDownItem extends CollapsingItem {
    private boolean mIsDropDownShown;
    private boolean mIsFirstInitialization = true;

    protected View mDropDownView;
    private int mDropDownViewHeight;
    private int mDropDownCollapseDuration;

    public CollapsingDropDownItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDropDownCollapseDuration = getResources().getInteger(R.integer.get_started_details_collapse_item_animation_duration);
    }

    public void setDropDownView(View dropDown) {
        mDropDownView = dropDown;
        mDropDownView.setScaleY(0);

        addView(mDropDownView, 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mDropDownView != null) {
            // Keeps the largest height seen, so later passes with the view collapsed or gone
            // cannot shrink the target. For example, a measure of 120 and then 0 keeps 120.
            mDropDownViewHeight = Math.max(mDropDownViewHeight, mDropDownView.getMeasuredHeight());

            // Hidden until the first show, yet measured once so its natural height is known; the
            // row is measured again without it, or it keeps that height as a gap.
            if (mIsFirstInitialization && mDropDownView.getVisibility() != GONE) {
                mDropDownView.setVisibility(GONE);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    public void showDropDownView() {
        // While the drop-down is already shown, further calls do nothing, so the expand is not
        // started again.
        if (!mIsDropDownShown) {
            if (mIsFirstInitialization) {
                mIsFirstInitialization = false;

                // A height of 0 plus VISIBLE makes the row lay the view out at nothing, and expand
                // then grows it toward the recorded height.
                mDropDownView.getLayoutParams().height = 0;
                mDropDownView.setVisibility(VISIBLE);
            }

            mIsDropDownShown = true;

            DarioAnimationUtils.expand(mDropDownView, mDropDownViewHeight, mDropDownCollapseDuration);
        }
    }

    public void hideDropDownView() {
        if (mIsDropDownShown) {
            mIsDropDownShown = false;

            DarioAnimationUtils.collapse(mDropDownView, mDropDownCollapseDuration);
        }
    }
}
