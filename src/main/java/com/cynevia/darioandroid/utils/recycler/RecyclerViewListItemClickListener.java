package com.cynevia.darioandroid.utils.recycler;

/**
 * Listener for items clicks
 */
public interface RecyclerViewListItemClickListener<T> {
    /**
     * Called when item has been clicked.
     * @param item the clicked item.
     */
    void onItemClick(T item);
}
