package com.cynevia.darioandroid.belnovel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnovel.mobile.Peripheral;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists peripherals under headings: the recently used ones first, when there are any, then all.
 */
public class PeripheralAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public enum ViewTypes {
        MANUFACTURER_HEADING, PERIPHERAL
    }

    public interface OnClickListener {
        void onClick(Peripheral peripheral);
    }

    private static final String RECENT_HEADING = "Recently used";
    private static final String ALL_HEADING = "All devices";

    private final Context context;
    /** Each row is a heading (String) or a Peripheral. */
    private final List<Object> rows = new ArrayList<>();
    private OnClickListener onClickListener;

    public PeripheralAdapter(Context context) {
        this.context = context;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * @param recent the recently used peripherals, most recent first; null or empty for none
     * @param all    every peripheral that can be chosen
     */
    public void setPeripherals(List<Peripheral> recent, List<Peripheral> all) {
        rows.clear();
        if (recent != null && !recent.isEmpty()) {
            rows.add(RECENT_HEADING);
            rows.addAll(recent);
        }
        rows.add(ALL_HEADING);
        rows.addAll(all);
        notifyDataSetChanged();
    }

    public ViewTypes getViewType(int position) {
        return rows.get(position) instanceof Peripheral ? ViewTypes.PERIPHERAL : ViewTypes.MANUFACTURER_HEADING;
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position).ordinal();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        if (viewType == ViewTypes.MANUFACTURER_HEADING.ordinal()) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView view = (TextView) holder.itemView;
        final Object row = rows.get(position);
        if (row instanceof Peripheral) {
            view.setText(((Peripheral) row).getName());
            view.setOnClickListener(v -> {
                if (onClickListener != null) {
                    onClickListener.onClick((Peripheral) row);
                }
            });
        } else {
            view.setText((String) row);
            view.setOnClickListener(null);
        }
    }
}
