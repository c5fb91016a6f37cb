/*
 * A composite graph widget inflated from week_graph_view, holding a units label, a ValueAxisView
 * and a horizontal RecyclerView of graph columns divided by vertical lines. setData sets the axis
 * labels from the data's min and max and then installs a new GraphAdapter over the same data. Call
 * setAxisMode before setData, because the axis formats its labels only when its interval is set.
 */
package com.cynevia.darioandroid.graph.view;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.graph.model.GraphAdapter;
import com.cynevia.darioandroid.graph.model.GraphData;

public class WeekGraphView extends FrameLayout {
    /**
     * Equals the default of 10 in both ValueAxisView and HorizontalLinesView.
     */
    public static final int AXES_COUNT = 10;

    private RecyclerView mRecyclerView;
    private ValueAxisView mValueAxisView;
    private TextView unitTextView;

    public WeekGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.week_graph_view, this);

        unitTextView = (TextView) findViewById(R.id.graph_units_view);
        mValueAxisView = (ValueAxisView) findViewById(R.id.a1c_graph_value_axis);

        mRecyclerView = (RecyclerView) findViewById(R.id.a1c_recycler_view);
        // With reverse layout set to true, the first adapter item sits at the right end and later
        // items extend to the left.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));

        mRecyclerView.addItemDecoration(new WeakItemDividerDecoration());
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    public void setData(GraphData data) {
        // The axis and the adapter read the same GraphData, so the labels match the columns' value
        // range.
        mValueAxisView.setValuesInterval(data.getMinValue(), data.getMaxValue());

        GraphAdapter adapter = new GraphAdapter(data);
        // A new adapter is created on every call and replaces the previous one.
        mRecyclerView.setAdapter(adapter);
    }

    public void setAxisMode(ValueAxisView.AxisMode mode) {
        mValueAxisView.setMode(mode);
    }

    public void setUnitsLabel(String unit) {
        // The unit is wrapped in parentheses, so "mg" shows as "(mg)".
        unitTextView.setText("(" + unit + ")");
    }
}
