package com.cynevia.darioandroid.utils;

import java.text.Bidi;

/**
 * The layout direction of the current localization, taken from a sample of its text: right to
 * left when the text's first strong character is right to left.
 */
public class DarioLayoutDirection {

    private static boolean isRightToLeft;

    public static void setLayoutDirection(String localizedSample) {
        isRightToLeft = localizedSample != null && !localizedSample.isEmpty()
                && !new Bidi(localizedSample, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT).baseIsLeftToRight();
    }

    /** True when the layout runs right to left, the opposite of the default direction. */
    public static boolean getLayoutDirection() {
        return isRightToLeft;
    }
}
