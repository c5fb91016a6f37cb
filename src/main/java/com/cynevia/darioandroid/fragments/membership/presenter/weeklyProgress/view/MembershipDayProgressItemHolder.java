/*
 * Holds references to one day column's views, looked up once at construction so the adapter's
 * binding avoids repeated findViewById calls; the adapter shows either the middle drop alone or
 * the top and bottom drops.
 */
package com.cynevia.darioandroid.fragments.membership.presenter.weeklyProgress.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynevia.darioandroid.R;

public class MembershipDayProgressItemHolder extends RecyclerView.ViewHolder {
    public final TextView dayTitleTextView;

    /**
     * The adapter reuses the top text for the middle drop's value; the bottom text is only shown
     * alongside the bottom drop.
     */
    public final TextView valueTopTextView;
    public final TextView valueBottomTextView;

    public final ImageView topDropView;
    public final ImageView middleDropView;
    public final ImageView bottomDropView;

    public MembershipDayProgressItemHolder(View itemView) {
        super(itemView);

        dayTitleTextView = itemView.findViewById(R.id.membership_item_day_progress_title);

        valueTopTextView = itemView.findViewById(R.id.membership_item_day_progress_value_top_text);
        valueBottomTextView = itemView.findViewById(R.id.membership_item_day_progress_value_bottom_text);

        topDropView = itemView.findViewById(R.id.membership_item_day_progress_drop_top_image);
        middleDropView = itemView.findViewById(R.id.membership_item_day_progress_drop_middle_image);
        bottomDropView = itemView.findViewById(R.id.membership_item_day_progress_drop_bottom_image);
    }
}
