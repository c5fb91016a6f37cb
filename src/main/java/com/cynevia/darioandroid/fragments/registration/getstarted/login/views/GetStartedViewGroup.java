/*
 * A vertical layout that is never shorter than the display minus the status bar and a fragment
 * header, and grows taller when its content needs more room.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.utils.DisplayUtils;

public class GetStartedViewGroup extends LinearLayout {
    private int mDisplayHeight;

    public GetStartedViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);

        // Worked out once at construction. For example, a display of 1920, a status bar of 75 and
        // a header of 150 give 1695.
        mDisplayHeight = DisplayUtils.getDisplayHeight(context) - DisplayUtils.getStatusBarHeight(context)
                - getResources().getDimensionPixelSize(R.dimen.fragment_header_height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Width stays as measured. Only the height is raised to the minimum.
        int height = Math.max(mDisplayHeight, getMeasuredHeight());
        setMeasuredDimension(getMeasuredWidth(), height);
    }
}
