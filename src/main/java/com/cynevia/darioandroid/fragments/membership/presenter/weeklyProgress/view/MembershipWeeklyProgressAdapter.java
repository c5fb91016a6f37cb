/*
 * Binds one model per day into fixed-width columns of a horizontal list and reports taps on their
 * drop icons. Each column shows either a single middle drop coloured by its status, or, when there
 * is no middle value, up to two out-of-range drops at top and bottom in a shared colour. Tap
 * handlers work out the drop's centre from the item position and the icon's place in its column,
 * then forward it to DropClickListener.
 */
package com.cynevia.darioandroid.fragments.membership.presenter.weeklyProgress.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.membership.presenter.weeklyProgress.view.dataholder.MeasurementDataHolder;
import com.cynevia.darioandroid.fragments.membership.presenter.weeklyProgress.view.dataholder.MembershipDayProgressItemModel;
import com.cynevia.darioandroid.utils.GlucoseUtils;

import java.util.List;

public class MembershipWeeklyProgressAdapter extends RecyclerView.Adapter<MembershipDayProgressItemHolder> {
    private Context context;

    private List<MembershipDayProgressItemModel> models;

    private DropClickListener dropClickListener;

    /**
     * Total width shared by all columns, in pixels; it drives both the column width and the popup
     * X anchor.
     */
    private final int areaWidth;

    /**
     * Resolved once from resources so binding doesn't look these colours up for every item.
     */
    private final int colorUndefined;
    private final int colorMeasurementOutOfRange;

    public MembershipWeeklyProgressAdapter(Context context, List<MembershipDayProgressItemModel> models, int areaWidth) {
        this.models = models;
        this.context = context;
        this.areaWidth = areaWidth;

        this.colorUndefined = ContextCompat.getColor(context, R.color.dario_t20);
        this.colorMeasurementOutOfRange = ContextCompat.getColor(context, R.color.dario_t12);
    }

    @NonNull
    @Override
    public MembershipDayProgressItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.membership_item_day_progress_view, parent, false);
        // Each day gets an equal share of the available width
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(areaWidth / getItemCount(), ViewGroup.LayoutParams.WRAP_CONTENT);
        root.setLayoutParams(params);

        return new MembershipDayProgressItemHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull MembershipDayProgressItemHolder holder, int position) {
        MembershipDayProgressItemModel dayModel = models.get(position);

        MeasurementDataHolder topValueHolder = dayModel.getTopValueHolder();
        MeasurementDataHolder middleValueHolder = dayModel.getMiddleValueHolder();
        MeasurementDataHolder bottomValueHolder = dayModel.getBottomValueHolder();

        holder.dayTitleTextView.setText(dayModel.getDayTitle());

        // A middle value takes priority: its status colour also tints the day title, and the top
        // and bottom drops are hidden.
        if (middleValueHolder != null) {
            GlucoseUtils.Status status = middleValueHolder.getStatus();
            final int color = ContextCompat.getColor(context, status.getColorId());

            holder.dayTitleTextView.setTextColor(color);

            holder.valueTopTextView.setTextColor(color);
            holder.valueTopTextView.setText(middleValueHolder.getValue());

            holder.middleDropView.setImageResource(status.getImageResource());

            holder.valueTopTextView.setVisibility(View.VISIBLE);
            holder.valueBottomTextView.setVisibility(View.INVISIBLE);
            holder.middleDropView.setVisibility(View.VISIBLE);
            holder.topDropView.setVisibility(View.GONE);
            holder.bottomDropView.setVisibility(View.GONE);
            // Holders are recycled, so listeners and visibilities left by an earlier out-of-range
            // binding must be cleared here.
            holder.topDropView.setOnClickListener(null);
            holder.bottomDropView.setOnClickListener(null);

            holder.middleDropView.setOnClickListener(v -> {
                // The listener is read at tap time, so one set after binding still receives the
                // click.
                if (dropClickListener != null) {
                    final float dropPositionX = MembershipWeeklyProgressAdapter.this.getDropPositionX(position);
                    final float dropPositionY = MembershipWeeklyProgressAdapter.this.getDropPositionY(v);
                    dropClickListener.onDropClick(middleValueHolder, dropPositionX, dropPositionY);
                }
            });
        } else {
            // Without a middle value the title gets the neutral colour, and the top and bottom
            // drops are each shown or hidden on their own.
            holder.dayTitleTextView.setTextColor(colorUndefined);

            holder.middleDropView.setVisibility(View.GONE);
            holder.middleDropView.setOnClickListener(null);

            initOutOfRangeDrop(topValueHolder, holder.valueTopTextView, holder.topDropView, position);
            initOutOfRangeDrop(bottomValueHolder, holder.valueBottomTextView, holder.bottomDropView, position);
        }
    }

    /**
     * Shows one out-of-range drop and its value text, or hides both when the measurement is null;
     * the text goes INVISIBLE rather than GONE so it keeps its space in the column.
     */
    private void initOutOfRangeDrop(MeasurementDataHolder measurement, TextView valueTextView, ImageView dropImageView, int itemPosition) {
        if (measurement != null) {
            GlucoseUtils.Status status = measurement.getStatus();

            dropImageView.setVisibility(View.VISIBLE);
            valueTextView.setVisibility(View.VISIBLE);

            dropImageView.setImageResource(status.getImageResource());
            valueTextView.setTextColor(colorMeasurementOutOfRange);
            valueTextView.setText(measurement.getValue());

            dropImageView.setOnClickListener((v) -> {
                if (dropClickListener != null) {
                    final float dropPositionX = MembershipWeeklyProgressAdapter.this.getDropPositionX(itemPosition);
                    final float dropPositionY = MembershipWeeklyProgressAdapter.this.getDropPositionY(dropImageView);
                    dropClickListener.onDropClick(measurement, dropPositionX, dropPositionY);
                }
            });
        } else {
            dropImageView.setVisibility(View.GONE);
            dropImageView.setOnClickListener(null);
            valueTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public void setDropClickListener(DropClickListener dropClickListener) {
        this.dropClickListener = dropClickListener;
    }

    /**
     * Centre of the column at this position: with areaWidth 700 and 7 items, position 2 gives 100
     * × 2.5 = 250.
     */
    private float getDropPositionX(int position) {
        return ((float) areaWidth / getItemCount()) * (position + 0.5f);
    }

    /**
     * Vertical centre of the icon within its parent, shifted down by a half padding and two
     * value-row heights; an icon at y 10 and 40 high yields 30 before those offsets are added.
     */
    private float getDropPositionY(View v) {
        float positionY = v.getY();
        float boundsHeight = v.getHeight();
        float resultY = positionY + 0.5f * boundsHeight;

        final Resources res = v.getResources();

        resultY += res.getDimension(R.dimen.side_half_padding);
        resultY += res.getDimension(R.dimen.membership_day_progress_value_view_height) * 2;

        return resultY;
    }
}
