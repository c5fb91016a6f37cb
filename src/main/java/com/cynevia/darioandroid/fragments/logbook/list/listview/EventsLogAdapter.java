package com.cynevia.darioandroid.fragments.logbook.list.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.cynevia.darioandroid.fragments.logbook.views.HeaderView;

/**
 * Adapter of the logbook list: rows of type V, each showing its section header when it opens a
 * section, a pinned header E over the list, and a request for the next page when the last row
 * comes into view.
 */
public abstract class EventsLogAdapter<V extends View, E extends HeaderView> extends com.cynevia.darioandroid.custom.EventsLogAdapter {

    public abstract V getCustomItemView(int position, View convertView, ViewGroup parent);

    protected abstract void bindSectionHeader(V view, int position, boolean displaySectionHeader);

    public abstract void configurePinnedHeader(E header, int position, int alpha);

    protected abstract void onNextPageRequested(int totalItemsCount);

    protected abstract void handleOnScrollAction(int scrollState);

    @SuppressWarnings("unchecked")
    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        configurePinnedHeader((E) header, position, alpha);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        V view = getCustomItemView(position, convertView, parent);
        bindSectionHeader(view, position, isFirstInSection(position));
        return view;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof EventsLogList) {
            ((EventsLogList<E>) view).configureHeaderView(firstVisibleItem);
        }
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            onNextPageRequested(totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        handleOnScrollAction(scrollState);
    }
}
