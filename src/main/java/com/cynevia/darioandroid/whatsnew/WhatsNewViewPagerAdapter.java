/*
 * Supplies the What's New pager with one ImageView per drawable id, each showing that drawable.
 */
package com.cynevia.darioandroid.whatsnew;

import android.widget.ImageView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.utils.ImageViewPagerAdapter;

/**
 * This is the view pager adapter used in "What's New" screen
 */
public class WhatsNewViewPagerAdapter extends ImageViewPagerAdapter<ImageView> {

    public WhatsNewViewPagerAdapter(int[] theDrawableResIds) {
        super(theDrawableResIds);
    }

    @Override
    protected ImageView createView(int drawableResId) {
        // The view is built with the context from Dario.getInstance rather than with an activity.
        ImageView view = new ImageView(Dario.getInstance());
        view.setImageResource(drawableResId);
        return view;
    }
}
