/*
 * Shows a list of clinic invitations as rows of name plus switch, and forwards each toggle the
 * user makes, together with its invitation, to one optional listener.
 */
package com.cynevia.darioandroid.fragments.settings.clinics.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.rest.model.ClinicInvitationModel;

import java.util.List;

public class ClinicsDataAdapter extends RecyclerView.Adapter<ClinicDataViewHolder> {

    protected ClinicsSwitchListener switchListener;
    /**
     * Kept by reference: later changes to the list show only after the caller notifies the
     * adapter.
     */
    private List<ClinicInvitationModel> itemList;

    public ClinicsDataAdapter(List<ClinicInvitationModel> list) {
        itemList = list;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @NonNull
    @Override
    public ClinicDataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.clinics_data_sharing_item, parent, false);
        return new ClinicDataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ClinicDataViewHolder viewHolder, int position) {
        ClinicInvitationModel clinicModel = itemList.get(position);
        viewHolder.nameView.setText(clinicModel.clinicName);
        // Only a status of exactly "granted" turns the switch on; null or any other status leaves
        // it off. The state is set silently so that the listener still attached from the row this
        // holder showed before does not fire on rebind.
        viewHolder.switchView.setCheckedStateSilently("granted".equals(clinicModel.status));
        // Attached only after the state is set. The lambda captures this row's model and reads
        // switchListener at toggle time, so a listener set later still gets events.
        viewHolder.switchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (switchListener != null) {
                switchListener.onSwitchStateChanged(viewHolder.switchView, clinicModel, isChecked);
            }
        });
    }

    public void setSwitchListener(ClinicsSwitchListener listener) {
        switchListener = listener;
    }
}
