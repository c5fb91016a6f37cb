/*
 * A TextView that replaces any requested typeface with the app's bold or normal font, both named
 * by string resources. In the layout editor it passes the requested typeface through unchanged.
 */
package com.cynevia.darioandroid.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.utils.assets.Typefaces;

public class DarioTextView extends TextView {

    public DarioTextView(Context context) {
        super(context);
    }

    public DarioTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DarioTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The tf argument is ignored outside edit mode. Only an exact BOLD style gets the bold font,
     * so BOLD_ITALIC falls back to the normal one.
     */
    @Override
    public void setTypeface(Typeface tf, int style) {
        if (isInEditMode()) {
            super.setTypeface(tf, style);
        } else {
            Typeface newType;
            if (style == Typeface.BOLD) {
                newType = Typefaces.get(getContext(), getContext().getString(R.string.font_trebuchet_bold));
            } else {
                newType = Typefaces.get(getContext(), getContext().getString(R.string.font_trebuchet_normal));
            }

            super.setTypeface(newType);
        }
    }
}
