/*
 * Caches the title text view and icon view of one status row, looked up once by ID when the holder
 * is created, so binding can reuse them.
 */
package com.cynevia.darioandroid.fragments.membership.presenter.profile.tool;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynevia.darioandroid.R;

public class MembershipProfileStatusItemHolder extends RecyclerView.ViewHolder {

    public final TextView titleTextView;
    public final ImageView iconView;
    public MembershipProfileStatusItemHolder(View itemView) {
        super(itemView);

        titleTextView = itemView.findViewById(R.id.membership_item_title);
        iconView = itemView.findViewById(R.id.membership_item_image);
    }
}
