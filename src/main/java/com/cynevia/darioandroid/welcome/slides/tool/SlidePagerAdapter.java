/*
 * Presents a fixed set of slide pages as an almost endless pager: getCount reports
 * Integer.MAX_VALUE, and every virtual position is folded modulo the provider's size to pick the
 * real page. Each page view is added to the container when instantiated and removed when
 * destroyed, and the view itself serves as the key object.
 */
package com.cynevia.darioandroid.welcome.slides.tool;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.cynevia.darioandroid.welcome.slides.pages.SlidePagesProvider;

public class SlidePagerAdapter extends PagerAdapter {

    @NonNull
    private SlidePagesProvider pagesProvider;
    /**
     * Captured once from the first provider. setPagesProvider does not update it, so a replacement
     * provider must have the same size.
     */
    private int realSize;

    public SlidePagerAdapter(@NonNull SlidePagesProvider pagesProvider) {
        this.pagesProvider = pagesProvider;
        this.realSize = this.pagesProvider.size();
    }

    private int realPosition(int position) {
        return (position % realSize);
    }

    public int getRealCount() {
        return realSize;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Holds because instantiateItem returns the page view itself as the key.
        return view.equals(o);
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View item = pagesProvider.getViewForPosition(container.getContext(), realPosition(position));
        container.addView(item);
        return item;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }

    @NonNull
    public SlidePagesProvider getPagesProvider() {
        return pagesProvider;
    }

    public void setPagesProvider(@NonNull SlidePagesProvider pagesProvider) {
        this.pagesProvider = pagesProvider;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }
}
