/*
 * Draws a row of dot images, one per page, with one dot showing the selected image and the rest
 * the deselected one. initialize builds the row and selects the first dot. setItemSelected then
 * swaps the images on the old and new dots, using mSelectedIndex to find the old one.
 */
package com.cynevia.darioandroid.welcome.slides.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class SlideViewPagerIndicator extends LinearLayout {

    private List<ImageView> mViews;
    private int mSelectedIndex;
    private int mSelectedResourceId;
    private int mDeselectedResourceId;

    public SlideViewPagerIndicator(Context context) {
        super(context);
    }

    public SlideViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * count must be at least 1, because the first dot is selected at once. Each dot gets half the
     * margin on both sides, so neighbouring dots are a full margin apart: margin 10 gives 5 per
     * side and 10 between dots.
     */
    public void initialize(int count, int selectedResourceId, int deselectedResourceId, int margin) {
        mSelectedResourceId = selectedResourceId;
        mDeselectedResourceId = deselectedResourceId;

        mViews = new ArrayList<>(count);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = params.rightMargin = margin / 2;

        setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < count; i++) {
            ImageView indicator = new ImageView(getContext());
            indicator.setImageResource(mDeselectedResourceId);
            mViews.add(indicator);
            addView(indicator, params);
        }
        selectItem(0);
    }

    private void selectItem(int index) {
        View indicator = mViews.get(index);
        ((ImageView) indicator).setImageResource(mSelectedResourceId);
        mSelectedIndex = index;
    }

    private void deselectItem(int index) {
        View indicator = mViews.get(index);
        ((ImageView) indicator).setImageResource(mDeselectedResourceId);
    }

    /**
     * An index outside 0 to count minus one throws from the list lookup after the old dot has
     * already been deselected.
     */
    public void setItemSelected(int index) {
        deselectItem(mSelectedIndex);
        selectItem(index);
    }
}
