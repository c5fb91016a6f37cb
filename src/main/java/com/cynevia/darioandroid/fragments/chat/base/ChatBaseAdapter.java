package com.cynevia.darioandroid.fragments.chat.base;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

/**
 * {@link RecyclerView.Adapter} that use {@link ViewHolderPresenter} in order
 * to use any fragment as {@link RecyclerView.ViewHolder} presenter
 * extends this adapted and send it to the class which use
 * {@link android.support.v7.widget.RecyclerView}
 *
 * @param <H> the holder view
 */
public abstract class ChatBaseAdapter<H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H> {
    /**
     * Every adapter callback is passed on to this binder. The adapter keeps no item data of its
     * own.
     */
    private final ViewHolderPresenter<H> binder;

    public ChatBaseAdapter(ViewHolderPresenter<H> binder) {
        this.binder = binder;
    }

    @Override
    public void onViewRecycled(@NonNull H holder) {
        super.onViewRecycled(holder);
        // The position is read after super.onViewRecycled. A recycled holder may already be
        // detached, so the position passed on can be RecyclerView.NO_POSITION.
        binder.onReleaseBindFromViewHolder(holder, holder.getAdapterPosition());
    }

    @Override
    public void onBindViewHolder(@NonNull H holder, int position) {
        binder.feedViewWithData(position, holder);
    }

    @Override
    public int getItemCount() {
        // The item count comes from the binder, so data changes must be reported through notify
        // calls on this adapter.
        return binder.getNumberOfItems();
    }

    @Override
    public int getItemViewType(int position) {
        return binder.getItemViewType(position);
    }
}
