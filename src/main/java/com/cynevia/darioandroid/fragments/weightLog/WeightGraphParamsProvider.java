/*
 * Supplies the weight graph's sizes, paints and layout ids, reading dimensions and colors from the
 * Resources given at construction. Each getter reads the resources again, and each paint getter
 * returns a new anti-aliased Paint. WeightGraphController builds a new instance in updateParams
 * after a configuration change.
 */
package com.cynevia.darioandroid.fragments.weightLog;

import android.content.res.Resources;
import android.graphics.Paint;

import com.alex.mirash.graph.control.GraphParamsProvider;
import com.cynevia.darioandroid.R;

import java.util.concurrent.TimeUnit;

/**
 * GraphParamsProvider for WeightLogFragment
 */
public class WeightGraphParamsProvider implements GraphParamsProvider {

    private Resources res;

    public WeightGraphParamsProvider(Resources res) {
        this.res = res;
    }

    @Override
    public float getTimeIntervalInPixel() {
        // Milliseconds per pixel: a week in ms divided by the pixel width of one week. If that
        // dimension were 100 px, this gives 604,800,000 / 100 = 6,048,000 ms per pixel.
        return TimeUnit.DAYS.toMillis(7) / res.getDimension(R.dimen.graph_pixels_in_period_week);
    }

    @Override
    public float getPaddingTop() {
        // getDimension returns a float pixel size for the current display metrics.
        return res.getDimension(R.dimen.graph_padding_top);
    }

    @Override
    public float getPaddingBottom() {
        return res.getDimension(R.dimen.graph_padding_bottom);
    }

    @Override
    public float getPaddingLeft() {
        return res.getDimension(R.dimen.graph_padding_left);
    }

    @Override
    public float getPaddingRight() {
        return res.getDimension(R.dimen.graph_padding_right);
    }

    @Override
    public int getPointSize() {
        // getDimensionPixelSize rounds to whole pixels, unlike the float paddings.
        return res.getDimensionPixelSize(R.dimen.graph_point_size);
    }

    @Override
    public Paint getGridPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(res.getDimension(R.dimen.graph_grid_width));
        paint.setColor(res.getColor(R.color.graph_horizontal_grid));
        return paint;
    }

    @Override
    public Paint getPointLinePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(res.getDimension(R.dimen.graph_line_width));
        paint.setColor(res.getColor(R.color.dario_b6));
        return paint;
    }

    @Override
    public Paint getGoalLinePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(res.getDimension(R.dimen.graph_goal_line_width));
        paint.setColor(res.getColor(R.color.measure_good));
        return paint;
    }

    @Override
    public int getPointLayoutId() {
        return R.layout.weight_graph_point_layout;
    }

    @Override
    public int getTimeAxisLabelLayoutId() {
        return R.layout.weight_graph_time_axis_label_layout;
    }

    @Override
    public int getValueAxisLabelCount() {
        // Fixed at ten value-axis labels.
        return 10;
    }

    @Override
    public int getValueAxisLabelLayoutId() {
        return R.layout.weight_graph_value_axis_label_layout;
    }
}
