/*
 * Reads the text size, in pixels, from a style that is referenced by a theme attribute, so callers
 * get the font size a theme assigns to a given text appearance.
 */
package com.cynevia.darioandroid.custom.waveform.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;

public final class DarioTextUtils {
    public static float getFontSize(Context context, int resId) {
        TypedValue typedValue = new TypedValue();

        Resources.Theme theme = context.getTheme();
        // Resolves the attribute against the current theme; typedValue.data then holds the style
        // resource id that the next call reads from.
        theme.resolveAttribute(resId, typedValue, true);
        int[] textSizeAttr = new int[] { android.R.attr.textSize };
        TypedArray a = context.obtainStyledAttributes(typedValue.data, textSizeAttr);
        // Falls back to -1 when the style has no text size; the int pixel value is widened to
        // float for the return.
        float textSize = a.getDimensionPixelSize(0, -1);

        // The TypedArray is recycled only after the size is read, because its values cannot be
        // used once it is recycled.
        a.recycle();

        return textSize;
    }
}
