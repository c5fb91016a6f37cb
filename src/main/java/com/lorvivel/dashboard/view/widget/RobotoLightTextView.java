package com.lorvivel.dashboard.view.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorvivel.standalonesdk.R;
import com.lorvivel.sync.TypefaceCache;

/**
 * A text view in the SDK's Roboto Light font, once the font is loaded.
 */
public class RobotoLightTextView extends TextView {

    public RobotoLightTextView(Context context) {
        this(context, null);
    }

    public RobotoLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface typeface = TypefaceCache.getInstance(context.getApplicationContext())
                .fontEntries.get(R.raw.lorvivel_sdk_roboto_light).typeface;
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
