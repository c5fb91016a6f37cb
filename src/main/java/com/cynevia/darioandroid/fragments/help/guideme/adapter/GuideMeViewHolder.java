/*
 * Looks up the row's container view and title TextView once per holder, so GuideMeAdapter can set
 * the background and text without searching again.
 */
package com.cynevia.darioandroid.fragments.help.guideme.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cynevia.darioandroid.R;

class GuideMeViewHolder extends RecyclerView.ViewHolder {
    final View itemContainer;
    final TextView titleTextView;

    GuideMeViewHolder(View itemView) {
        super(itemView);
        itemContainer = itemView.findViewById(R.id.guide_me_item_container);
        titleTextView = (TextView) itemView.findViewById(R.id.guide_me_item_title);
    }
}
