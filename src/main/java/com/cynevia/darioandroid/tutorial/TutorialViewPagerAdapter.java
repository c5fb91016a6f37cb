/*
 * Supplies the tutorial pager's pages. For each image resource id given to ImageViewPagerAdapter,
 * it builds an ImageView on the Dario application instance that stretches the drawable to fill the
 * page with FIT_XY, ignoring the image's aspect ratio.
 */
package com.cynevia.darioandroid.tutorial;

import android.widget.ImageView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.utils.ImageViewPagerAdapter;

/**
 * TutorialViewPagerAdapter class provides image views for pages in tutorial view pager
 */
public class TutorialViewPagerAdapter extends ImageViewPagerAdapter<ImageView>
{

    public TutorialViewPagerAdapter(int[] imageResources)
    {
        super(imageResources);
    }

    @Override
    protected ImageView createView(int imageResourceId)
    {
        ImageView view = new ImageView(Dario.getInstance());
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setImageResource(imageResourceId);
        return view;
    }
}
