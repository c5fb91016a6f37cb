/*
 * Pager adapter that builds one view per resource id up front through the subclass's createView
 * and hands out those same views as pages. Pages are added to the container when instantiated and
 * removed when destroyed. Each page object is the view itself, which is what isViewFromObject
 * compares.
 */
package com.cynevia.darioandroid.utils;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class ImageViewPagerAdapter<T extends View> extends PagerAdapter {

    private List<T> views;

    /**
     * createView runs from this constructor, before the subclass's field initialisers and
     * constructor body, so it must not rely on them.
     */
    public ImageViewPagerAdapter(int[] imageResIds) {
        views = new ArrayList<>(imageResIds.length);
        for (int imageResId : imageResIds) {
            initView(imageResId);
        }

    }

    private void initView(int resourceId) {
        T view = createView(resourceId);
        views.add(view);
    }

    protected abstract T createView(int resourceId);

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // Views are reused rather than recreated, so destroyItem must remove a view before it is
        // added again; addView rejects a view that still has a parent.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
