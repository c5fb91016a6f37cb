package com.cynevia.darioandroid.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;

/**
 * Screen sizes, and text sizes that follow the length of the text shown.
 */
public class DisplayUtils {

    private static final int MIN_TEXT_SIZE_SP = 8;

    public static Point getDisplayMetrics(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isOrientationPortrait() {
        return Dario.getInstance().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Whether a point in screen coordinates lies on the view. */
    public static boolean isPointInsideView(float x, float y, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return x >= location[0] && x <= location[0] + view.getWidth()
                && y >= location[1] && y <= location[1] + view.getHeight();
    }

    public static Bitmap takeScreenShot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Text longer than maxTextLength is shown at smallTextSize (sp). */
    public static void setTextResizeListener(TextView textView, int maxTextLength, int smallTextSize) {
        final float normalTextSize = pxToSp(textView, textView.getTextSize());
        setTextResizeListener(textView, maxTextLength, (int) normalTextSize, smallTextSize);
    }

    /** Text up to maxTextLength is shown at normalTextSize (sp), longer text at smallTextSize. */
    public static void setTextResizeListener(final TextView textView, final int maxTextLength,
                                             final int normalTextSize, final int smallTextSize) {
        onTextChange(textView, new Runnable() {
            @Override
            public void run() {
                int length = textView.getText().length();
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, length > maxTextLength ? smallTextSize : normalTextSize);
            }
        });
    }

    /**
     * Text up to mediumTextLength is shown at largeTextSize (sp), up to maxTextLength at
     * smallTextSize, longer at verySmallTextSize.
     */
    public static void setTextResizeListener(TextSwitcher switcher, int maxTextLength, int mediumTextLength,
                                             int largeTextSize, int smallTextSize, int verySmallTextSize) {
        for (int i = 0; i < switcher.getChildCount(); i++) {
            final TextView textView = (TextView) switcher.getChildAt(i);
            final int max = maxTextLength;
            final int medium = mediumTextLength;
            final int large = largeTextSize;
            final int small = smallTextSize;
            final int verySmall = verySmallTextSize;
            onTextChange(textView, new Runnable() {
                @Override
                public void run() {
                    int length = textView.getText().length();
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, length <= medium ? large : length <= max ? small : verySmall);
                }
            });
        }
    }

    /** Shrinks the text, one sp at a time, until it fits in maxLines. */
    public static void setTextResizeListener(Context context, final TextView textView, final int maxLines) {
        textView.post(new Runnable() {
            @Override
            public void run() {
                while (textView.getLineCount() > maxLines && pxToSp(textView, textView.getTextSize()) > MIN_TEXT_SIZE_SP) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, pxToSp(textView, textView.getTextSize()) - 1);
                    textView.measure(View.MeasureSpec.makeMeasureSpec(textView.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                }
            }
        });
    }

    /** Text longer than maxTextLength gets maxWidth (px), so it wraps. */
    public static void setWidthForMaxTextLength(final TextView textView, final int maxWidth, final int maxTextLength) {
        onTextChange(textView, new Runnable() {
            @Override
            public void run() {
                if (textView.getText().length() > maxTextLength) {
                    textView.setWidth(maxWidth);
                }
            }
        });
    }

    private static float pxToSp(TextView textView, float px) {
        return px / textView.getResources().getDisplayMetrics().scaledDensity;
    }

    private static void onTextChange(TextView textView, final Runnable apply) {
        apply.run();
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                apply.run();
            }
        });
    }
}
