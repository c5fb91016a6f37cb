/*
 * Adds a page indicator and analytics to the looping slide pager, building pages from
 * WelcomePageModel lists. The constructor inflates the indicator layout into this view and listens
 * to its own slide changes. Each selected slide moves the indicator and posts a page-visited
 * event. setModels either swaps the page provider in place when the page count is unchanged, or
 * builds a new adapter, which also rebuilds the pager.
 */
package com.cynevia.darioandroid.welcome.slides.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.custom.pageindicator.CircleIndicatorViewDescriber;
import com.cynevia.darioandroid.custom.pageindicator.PageIndicatorView;
import com.cynevia.darioandroid.welcome.slides.control.WelcomePageModel;
import com.cynevia.darioandroid.welcome.slides.event.WelcomeAnalPageVisitedEvent;
import com.cynevia.darioandroid.welcome.slides.pages.SlidePagesFromModelProvider;
import com.cynevia.darioandroid.welcome.slides.tool.SlidePagerAdapter;

import java.util.List;

public class WelcomeSlidePagerView extends SlidePagerView implements SlidePagerView.SlidePagerPageChangeListener {

    private PageIndicatorView pageIndicator;
    private SlidePagerAdapter adapter;
    /**
     * True while setModels steps through pages to refresh them, so those selections move the
     * indicator but are not counted as visits.
     */
    private boolean refreshingPages;

    /**
     * The superclass constructor adds the pager first, so the inflated indicator lands above it,
     * and initPager keeps it there on later rebuilds.
     */
    public WelcomeSlidePagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        View container = inflate(context, R.layout.welcome_slide_container_content_layout, this);
        pageIndicator = (PageIndicatorView) container.findViewById(R.id.welcome_slide_page_indicator);
        setSlidePageChangeListener(this);
    }

    @Override
    public void setAdapter(SlidePagerAdapter slidePagerAdapter) {
        adapter = slidePagerAdapter;
        super.setAdapter(slidePagerAdapter);

        int size = slidePagerAdapter.getRealCount();
        pageIndicator.initialize(size, new CircleIndicatorViewDescriber());
        // The superclass jumps to real page 0 without reporting it, so the indicator is set here.
        pageIndicator.setSelectedPosition(0);
        // With one page there is nothing to indicate; INVISIBLE keeps the indicator's space in the
        // layout.
        pageIndicator.setVisibility(size <= 1 ? INVISIBLE : VISIBLE);
    }

    @Override
    public void onSlideSelected(int index) {
        pageIndicator.setSelectedPosition(index);

        if(!refreshingPages) {
            DarioEventBus.getInstance().post(new WelcomeAnalPageVisitedEvent(index));
        }
    }

    /**
     * The null check backs up the annotation, since callers can still pass null; the log line runs
     * first and prints NULL in that case.
     */
    public void setModels(@NonNull List<WelcomePageModel> models) {
        Log.d("WelcomeDynamicScreens", "models = " + (models == null ? "NULL" : models.size()));
        if(models == null) {
            throw new IllegalArgumentException("WelcomePageModels must not be null here");
        }
        if(adapter != null) {
            int oldSize = adapter.getPagesProvider().size();
            // Only an equal size allows reusing the adapter, because its real page count is fixed
            // when it is built.
            if(oldSize == models.size()) {
                Log.d("WelcomeDynamicScreens", "same size -> just update provider");
                // do not initialize screen from scratch, refresh provider
                SlidePagesFromModelProvider newProvider = new SlidePagesFromModelProvider(models);
                adapter.setPagesProvider(newProvider);
                // refresh viewpager content
                refreshingPages = true;
                try {
                    for(int i = 0; i < oldSize; i++) {
                        // Stepping forward oldSize pages without animation lands on the same real page
                        // but makes the pager build views from the new provider. With 3 pages at index
                        // 1, three steps return to index 1. Each step also fires onSlideSelected, but
                        // posts no visit event.
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, false);
                    }
                } finally {
                    refreshingPages = false;
                }
                return;
            }
        }
        // Used on the first call or when the count changes. setAdapter rebuilds the pager and
        // indicator, and auto-sliding waits for startSliding or the next idle state.
        SlidePagerAdapter newAdapter = new SlidePagerAdapter(new SlidePagesFromModelProvider(models));
        setAdapter(newAdapter);
    }
}
