/*
 * Compound view that inflates a fixed layout into itself and exposes setters for the time text, a
 * decorator image, a glucose image and the background of the container row. init looks up those
 * child views once and keeps them in fields, and each setter then writes straight to the matching
 * child. The container's background colour is also mirrored in bgColor, so the getter returns the
 * last value set rather than reading the view back.
 */
package com.cynevia.darioandroid.custom.LogEventTimeView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.FontTextView;

public class EvenTimeView extends FrameLayout {

    private FontTextView mTimeLabel;
    private ImageView mDecorator;
    private ImageView mGlucoImage;
    private LinearLayout root;
    /**
     * Last colour passed to setTimeLabelBackgroundColor; it stays 0 (transparent ARGB) until that
     * is called, even if the layout gives the container its own background.
     */
    private int bgColor = 0;

    public EvenTimeView(Context context) {
        // Both shorter constructors chain into the three-argument one, so init runs exactly once
        // per instance.
        this(context, null);
    }

    public EvenTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EvenTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Initialises the view
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    private void init(final Context context, final AttributeSet attrs) {
        // Inflated with no parent, so the XML root's layout params are dropped, and addView below
        // attaches it with FrameLayout's default params.
        final RelativeLayout evenTimeLogLayout = (RelativeLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                                                           .inflate(R.layout.event_time_view_layout, null);

        mTimeLabel = (FontTextView) evenTimeLogLayout.findViewById(R.id.time_label);
        mDecorator = (ImageView) evenTimeLogLayout.findViewById(R.id.image_decorator);
        mGlucoImage = (ImageView) evenTimeLogLayout.findViewById(R.id.imageViewGluco);
        mGlucoImage.setColorFilter(Color.WHITE);
        root = (LinearLayout) evenTimeLogLayout.findViewById(R.id.containerLinearLayout);
        addView(evenTimeLogLayout);
    }


    public void setGlucoImageViability(final int visibility) {
        // Takes View.VISIBLE, View.INVISIBLE or View.GONE.
        mGlucoImage.setVisibility(visibility);
    }

    public void setGlucoseImageResId(final int resId) {
        mGlucoImage.setImageResource(resId);
    }

    /**
     * Sets the time label
     *
     * @param time
     */
    public void setTime(final String time) {
        mTimeLabel.setText(time);
    }

    /**
     * Sets the time label background color
     *
     * @param color
     */
    public void setTimeLabelBackgroundColor(int color) {
        // The colour goes on the container row, not on the label itself, and bgColor keeps a copy
        // for getTimeLabelBackgroundColor.
        root.setBackgroundColor(color);
        bgColor = color;
        root.invalidate();
    }

    public int getTimeLabelBackgroundColor() {
        return bgColor;
    }

    /**
     * Sets the decorator image resource
     *
     * @param resourceId
     */
    public void setDecoratorResource(final int resourceId) {
        mDecorator.setImageResource(resourceId);
    }
}
