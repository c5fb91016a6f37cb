/*
 * Gives the incoming page a parallax shift and a fade as it slides in from the right, and resets
 * every other page to no offset and full opacity.
 */
package com.cynevia.darioandroid.welcome.slides.tool;

import android.support.v4.view.ViewPager;
import android.view.View;

public class SlidePageTransformer implements ViewPager.PageTransformer {
    private static final float PARALLAX_CHANGE_FACTOR = 0.5f;
    private static final float ALPHA_CHANGE_FACTOR = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        // Only positions in [0, 1) are changed. Width 1000 at position 0.5 gives translationX -250
        // and alpha 0.75, so alpha never drops below 0.5.
        if (position < 0 || position >= 1) {
            page.setTranslationX(0);
            page.setAlpha(1);
        } else {
            page.setTranslationX(-position * page.getWidth() * PARALLAX_CHANGE_FACTOR);
            page.setAlpha(Math.max(0, 1 - position * ALPHA_CHANGE_FACTOR));
        }
    }
}
