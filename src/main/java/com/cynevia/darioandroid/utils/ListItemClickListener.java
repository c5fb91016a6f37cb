package com.cynevia.darioandroid.utils;

/**
 * a generic listener to handle clicks in sub lists
 */
public interface ListItemClickListener<T> {
    /**
     * Called with the clicked item of the sub list.
     */
    void onItemClicked(T item);
}
