/*
 * Shows a list of profile status rows, each with a localized title and an icon. Filled rows get
 * the filled text color and a disabled check icon. Unfilled rows get a chevron that, through the
 * main activity, opens the screen named by the model's tag and asks it to return to the membership
 * screen on back press. Views are inflated once per holder and rebound as holders are recycled.
 */
package com.cynevia.darioandroid.fragments.membership.presenter.profile.tool;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.fragments.membership.MembershipFragment;

import java.util.List;

public class MembershipProfileStatusAdapter extends RecyclerView.Adapter<MembershipProfileStatusItemHolder> {


    /**
     * Kept by reference, so edits to this list appear only after the adapter is notified.
     */
    private List<MembershipProfileStatusItemModel> models;
    private int            textColor;
    private int            filledTextColor;

    public MembershipProfileStatusAdapter(List<MembershipProfileStatusItemModel> models) {
        this.models = models;

        // Both colors are resolved once here, so binding does no resource lookups.
        textColor = Dario.getInstance().getResources().getColor(R.color.dario_t7);
        filledTextColor = Dario.getInstance().getResources().getColor(R.color.dario_t1);
    }

    @NonNull
    @Override
    public MembershipProfileStatusItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.membership_item_simple_view, parent, false);
        return new MembershipProfileStatusItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MembershipProfileStatusItemHolder holder, int position) {
        final MembershipProfileStatusItemModel model = models.get(position);
        holder.titleTextView.setText(Dario.getRes().getMissingString(model.getTitleResourceKey()));
        if(model.isFilled()){

            holder.titleTextView.setTextColor(filledTextColor);

            holder.iconView.setImageResource(R.drawable.ic_check);
            holder.iconView.setEnabled(false);
            // Clearing the listener matters because a recycled holder may still carry the click
            // handler from an earlier unfilled row.
            holder.iconView.setOnClickListener(null);

        }else {
            holder.titleTextView.setTextColor(textColor);

            holder.iconView.setImageResource(R.drawable.ic_chevron_right);
            holder.iconView.setEnabled(true);

            // The tag is captured in a final local, so the listener opens this row's screen.
            final String tag = model.getScreenTag();
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When no main activity is available, the click does nothing.
                    TabDarioActivity mua = Dario.getInstance().getMainActivityIfAvailable();
                    if(mua != null){
                        Bundle b = new Bundle();
                        // Passes the membership fragment tag under this key, so the opened screen
                        // can navigate back there.
                        b.putString("back_press_navigate_fragment", MembershipFragment.TAG);
                        mua.switchMenuFragment(tag, false, b, true);

                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return models.size();
    }
}
