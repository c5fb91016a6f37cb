/*
 * Lays out indicator elements in a horizontal row and highlights one of them. initialize rebuilds
 * the row through the describer. setSelectedPosition then fades out the element recorded in
 * selectedIndex before fading in the new one.
 */
package com.cynevia.darioandroid.custom.pageindicator;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import java.util.ArrayList;
import java.util.List;

/**
 * It requires to initially call method initialize to draw elements(views) of PageIndicatorView.
 * Elements drawing is made with IndicatorViewDescriber,
 * which knows how to create, select and deselect these elements(views).
 */
public class PageIndicatorView extends LinearLayout {
    private IndicatorViewDescriber viewDescriber;

    /**
     * Holds only the created elements, not the Space fillers, so indices here are page positions
     * rather than child indices.
     */
    private List<View> views;
    /**
     * A value of -1 means nothing is selected yet. The bounds check in deselectItem turns the
     * first deselect into a no-op.
     */
    private int selectedIndex = -1;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    public void initialize(int count, @NonNull IndicatorViewDescriber viewDescriber) {
        if (getChildCount() > 0) {
            removeAllViews();
        }

        this.viewDescriber = viewDescriber;
        views = new ArrayList<>(count);

        for (int i = 0; i < count; i++) {

            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            View view = viewDescriber.createView(getContext());
            views.add(view);

            int viewsMargin = viewDescriber.getViewsMargin(getContext());
            // The gap goes only between elements, before each one but the first.
            if (i != 0) {
                if (viewsMargin <= 0) {
                    // With no positive margin, a zero-size Space of weight 1 sits between elements
                    // and spreads them evenly across the width. Example: count 3 gives five
                    // children: element, space, element, space, element.
                    addView(new Space(getContext()), new LayoutParams(0, 0 , 1.0f));
                } else {
                    layoutParams.setMarginStart(viewsMargin);
                }
            }
            addView(view, layoutParams);
        }
    }

    /**
     * There is no bounds check here: a position outside 0..count-1 makes views.get throw.
     */
    private void selectItem(int position) {
        viewDescriber.selectView(views.get(position));
        selectedIndex = position;
    }

    private void deselectItem(int position) {
        if (position >= 0 && position < views.size()) {
            viewDescriber.deselectView(views.get(position));
        }
    }

    public void setSelectedPosition(int position) {
        deselectItem(selectedIndex);
        selectItem(position);
    }
}
