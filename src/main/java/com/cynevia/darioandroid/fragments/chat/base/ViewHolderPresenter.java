package com.cynevia.darioandroid.fragments.chat.base;

import android.support.v7.widget.RecyclerView;

public interface ViewHolderPresenter<H extends RecyclerView.ViewHolder> {
    /**
     * Binds the data of the given position to the holder.
     *
     * @param position     the position for the adapter
     * @param holder       the holder wrapping the feeded view
     */
    void feedViewWithData(int position, H holder);
    /**
     * Called when the holder is recycled. The position may then be RecyclerView.NO_POSITION.
     */
    void onReleaseBindFromViewHolder(H holder, int position);
    int getItemViewType(int position);
    /**
     * Read by the adapter as its item count.
     */
    int getNumberOfItems();
}
