/*
 * A row of page dots: one image per page, all with the default drawable except the selected one,
 * spread across the width.
 */
package com.cynevia.darioandroid.fragments.help.walkthrough.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cynevia.darioandroid.R;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerIndicator extends LinearLayout {

    private int mCount;
    private Drawable mSelectedDrawable;
    private Drawable mDefaultDrawable;
    private List<ImageView> views;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);
        // Reads the count and both drawables by their index in the ViewPagerIndicator styleable;
        // the count defaults to 1.
        mCount = typedArray.getInteger(2, 1);
        mSelectedDrawable = typedArray.getDrawable(1);
        mDefaultDrawable = typedArray.getDrawable(0);
        typedArray.recycle();

        initLayout();
    }

    private void initLayout() {
        setOrientation(LinearLayout.HORIZONTAL);


        views = new ArrayList<ImageView>(mCount);

        for (int i = 0; i < mCount; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageDrawable(mDefaultDrawable);
            views.add(imageView);
            // Weight 0 keeps each dot at its own size, while the weight-1 spacers share the spare
            // width.
            addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));

            // Spacers go only between dots, so for 3 dots the children are dot, spacer, dot,
            // spacer, dot, with the outer dots at the edges.
            if (i < mCount - 1) {
                addView(new View(getContext()), new LayoutParams(0, 0, 1));
            }
        }

        // Marks the first page; this needs a count of at least 1, or get(0) throws.
        views.get(0).setImageDrawable(mSelectedDrawable);
    }

    /**
     * Both positions must be below the count; if they are equal, the dot stays selected because
     * the second call wins.
     */
    public void setItemSelected(int oldPosition, int currentPosition) {
        views.get(oldPosition).setImageDrawable(mDefaultDrawable);
        views.get(currentPosition).setImageDrawable(mSelectedDrawable);
    }
}
