/*
 * Binds a list of GuideMe item models to RecyclerView rows, setting each row's title and
 * background resource, and passes a tapped row's model to one click listener. The adapter keeps
 * the caller's list reference, so the row count follows that list's size. The listener is set
 * apart from construction through setItemClickListener.
 */
package com.cynevia.darioandroid.fragments.help.guideme.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.help.guideme.model.GuideMeItemModel;
import com.cynevia.darioandroid.utils.recycler.RecyclerViewListItemClickListener;

import java.util.List;

public class GuideMeAdapter extends RecyclerView.Adapter<GuideMeViewHolder> {

    private List<GuideMeItemModel> itemList;
    /**
     * Must be set before any row is tapped, because onClick calls it without a null check.
     */
    private RecyclerViewListItemClickListener<GuideMeItemModel> itemClickListener;

    public GuideMeAdapter(List<GuideMeItemModel> itemList) {
        this.itemList = itemList;
    }

    @Override
    public GuideMeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.guide_me_item_view, parent, false);
        return new GuideMeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GuideMeViewHolder holder, int position) {
        final GuideMeItemModel model = itemList.get(position);
        holder.titleTextView.setText(model.getTitle());
        holder.itemContainer.setBackgroundResource(model.getImageSrc());

        // A new listener is set on every bind, so the captured model always matches the row's
        // current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public void setItemClickListener(RecyclerViewListItemClickListener<GuideMeItemModel> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
