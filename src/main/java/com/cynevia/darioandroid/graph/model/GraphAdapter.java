/*
 * RecyclerView adapter with one column per ItemData, binding its axis title and a PointAreaView
 * that gets the value, the goal line and the line endpoints. Values and the goal are scaled here
 * by the graph's min and max, while the line endpoints arrive already scaled by the controller.
 */
package com.cynevia.darioandroid.graph.model;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.graph.view.PointAreaView;

public class GraphAdapter extends RecyclerView.Adapter<GraphAdapter.ViewHolder> {

    private ItemData[] items;
    private float minValue;
    private float maxValue;
    private Float goalValue;

    public GraphAdapter(GraphData graphData) {
        items = graphData.getItems();
        minValue = graphData.getMinValue();
        maxValue = graphData.getMaxValue();
        // A non-positive max is raised to 1, so with min 0 and max 0 the divisor becomes 1 instead
        // of 0.
        if (maxValue <= 0) {
            maxValue = 1;
        }
        goalValue = graphData.getGoalValue();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.a1c_grapth_week_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ItemData data = items[position];
        holder.axisTitle.setText(data.getAxisTitle());
        Float value = data.getValue();
        if (value == null) {
            holder.point.setValue(null);
        } else {
            // Maps the value onto the axis range: with min 2 and max 10, a value of 6 becomes 0.5.
            holder.point.setValue((value - minValue) / (maxValue - minValue));
        }
        if (goalValue == null) {
            holder.point.setGoalValue(null);
        } else {
            holder.point.setGoalValue((goalValue - minValue) / (maxValue - minValue));
        }
        // A null prevY or nextY, on a column that no line segment reaches, is passed on unchanged.
        holder.point.setLineValues(data.getPrevY(), data.getNextY());
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView axisTitle;
        public PointAreaView point;

        public ViewHolder(View itemView) {
            super(itemView);
            axisTitle = (TextView) itemView.findViewById(R.id.a1c_item_axis_title);
            point = (PointAreaView) itemView.findViewById(R.id.a1c_item_value_point);
        }

    }

}
