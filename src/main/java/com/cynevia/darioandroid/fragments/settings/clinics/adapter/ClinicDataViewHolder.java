/*
 * Holds the title text and the switch of one inflated clinic row. Both are looked up once when the
 * holder is created, so each rebind after recycling reuses them.
 */
package com.cynevia.darioandroid.fragments.settings.clinics.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cynevia.darioandroid.R;

public class ClinicDataViewHolder extends RecyclerView.ViewHolder {

    public final TextView nameView;
    public final SwitchView switchView;

    public ClinicDataViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.clinics_data_sharing_title);
        switchView = itemView.findViewById(R.id.clinics_data_sharing_switch);
    }
}
