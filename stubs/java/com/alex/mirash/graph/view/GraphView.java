/*
 * Stand-in for the graph library's GraphView (com.alex.mirash.graph; not served by any registry):
 * draws the graph it is given: horizontal grid lines at the value labels, the goal line, lines
 * through the points, a point view (the params' point layout) at each point, and the time and
 * value labels in the params' label layouts. Time runs left to right at the params' milliseconds
 * per pixel, so the view is as wide as the model says.
 */
package com.alex.mirash.graph.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alex.mirash.graph.control.GraphParams;
import com.alex.mirash.graph.control.GraphParamsProvider;
import com.alex.mirash.graph.model.GraphModel;
import com.alex.mirash.graph.model.TimeModel;
import com.alex.mirash.graph.model.ValueModel;

import java.util.ArrayList;
import java.util.List;

public class GraphView extends ViewGroup {
    private static final int DEFAULT_HEIGHT_DP = 240;

    private GraphParams params;
    private GraphModel model;
    private final List<View> points = new ArrayList<>();
    private final List<View> timeLabels = new ArrayList<>();
    private final List<View> valueLabels = new ArrayList<>();

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setParams(GraphParams params) {
        this.params = params;
        rebuild();
    }

    public void setGraphModel(GraphModel model) {
        this.model = model;
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        points.clear();
        timeLabels.clear();
        valueLabels.clear();
        if (params == null || model == null) {
            return;
        }
        GraphParamsProvider provider = params.getProvider();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < model.getValues().size(); i++) {
            View point = inflater.inflate(provider.getPointLayoutId(), this, false);
            points.add(point);
            addView(point);
        }
        for (TimeModel time : model.getTimeLabels()) {
            View label = bindText(inflater.inflate(provider.getTimeAxisLabelLayoutId(), this, false), time.getLabel());
            timeLabels.add(label);
            addView(label);
        }
        int count = params.getValueAxisLabelsCount();
        for (int i = 0; i < count; i++) {
            View label = bindText(inflater.inflate(provider.getValueAxisLabelLayoutId(), this, false),
                    formatValue(labelValue(i, count)));
            valueLabels.add(label);
            addView(label);
        }
        requestLayout();
        invalidate();
    }

    /** Puts the text in the label layout's first TextView, or in a new one when it has none. */
    private View bindText(View label, CharSequence text) {
        TextView textView = findTextView(label);
        if (textView == null && label instanceof ViewGroup) {
            textView = new TextView(getContext());
            ((ViewGroup) label).addView(textView);
        }
        if (textView != null) {
            textView.setText(text);
        }
        return label;
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private float labelValue(int index, int count) {
        if (count < 2) {
            return model.getMinValue();
        }
        return model.getMinValue() + index * (model.getMaxValue() - model.getMinValue()) / (count - 1);
    }

    private static String formatValue(float value) {
        return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.format("%.1f", value);
    }

    private float x(long time) {
        GraphParamsProvider provider = params.getProvider();
        return provider.getPaddingLeft() + (time - model.getStartTime()) / provider.getTimeIntervalInPixel();
    }

    private float y(float value) {
        GraphParamsProvider provider = params.getProvider();
        float range = model.getMaxValue() - model.getMinValue();
        float plotHeight = getHeight() - provider.getPaddingTop() - provider.getPaddingBottom();
        float share = range == 0 ? 0.5f : (model.getMaxValue() - value) / range;
        return provider.getPaddingTop() + share * plotHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = model == null ? 0 : Math.round(model.getWidth());
        int defaultHeight = Math.round(DEFAULT_HEIGHT_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(defaultHeight, heightMeasureSpec));
        int pointSpec = params == null ? 0
                : MeasureSpec.makeMeasureSpec(params.getProvider().getPointSize(), MeasureSpec.EXACTLY);
        int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (View point : points) {
            point.measure(pointSpec, pointSpec);
        }
        for (View label : timeLabels) {
            label.measure(free, free);
        }
        for (View label : valueLabels) {
            label.measure(free, free);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (params != null && h != oldh) {
            params.setHeight(h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (params == null || model == null) {
            return;
        }
        List<ValueModel> values = model.getValues();
        for (int i = 0; i < points.size(); i++) {
            layoutCentered(points.get(i), x(values.get(i).getTime()), y(values.get(i).getValue()));
        }
        float labelTop = getHeight() - params.getProvider().getPaddingBottom();
        for (int i = 0; i < timeLabels.size(); i++) {
            TimeModel time = model.getTimeLabels().get(i);
            View label = timeLabels.get(i);
            float centerX = (x(time.getStartTime()) + x(time.getEndTime())) / 2;
            layoutCentered(label, centerX, labelTop + label.getMeasuredHeight() / 2f);
        }
        float labelRight = params.getProvider().getPaddingLeft();
        for (int i = 0; i < valueLabels.size(); i++) {
            View label = valueLabels.get(i);
            layoutCentered(label, labelRight - label.getMeasuredWidth() / 2f, y(labelValue(i, valueLabels.size())));
        }
    }

    private static void layoutCentered(View view, float centerX, float centerY) {
        int left = Math.round(centerX - view.getMeasuredWidth() / 2f);
        int top = Math.round(centerY - view.getMeasuredHeight() / 2f);
        view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (params == null || model == null) {
            return;
        }
        float left = params.getProvider().getPaddingLeft();
        float right = getWidth() - params.getProvider().getPaddingRight();
        int count = params.getValueAxisLabelsCount();
        for (int i = 0; i < count; i++) {
            float y = y(labelValue(i, count));
            canvas.drawLine(left, y, right, y, params.getGridPaint());
        }
        if (model.getGoalValue() != null) {
            float y = y(model.getGoalValue());
            canvas.drawLine(left, y, right, y, params.getGoalLinePaint());
        }
        List<ValueModel> values = model.getValues();
        if (values.size() > 1) {
            Path path = new Path();
            path.moveTo(x(values.get(0).getTime()), y(values.get(0).getValue()));
            for (int i = 1; i < values.size(); i++) {
                path.lineTo(x(values.get(i).getTime()), y(values.get(i).getValue()));
            }
            Paint linePaint = new Paint(params.getPointLinePaint());
            linePaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, linePaint);
        }
    }
}
