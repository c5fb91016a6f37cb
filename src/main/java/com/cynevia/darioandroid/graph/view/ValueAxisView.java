/*
 * Shows mAxesCount text labels in a vertical column for the graph's value axis, top label first.
 * Equal-weight empty spacers separate the labels, so they spread evenly over the height.
 * setValuesInterval writes values from max down to min in equal steps, formatted by the current
 * AxisMode. setMode affects only later setValuesInterval calls, so it must come first for the
 * labels to change.
 */
package com.cynevia.darioandroid.graph.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.DarioTextView;
import com.cynevia.darioandroid.utils.MathUtils;

import java.util.ArrayList;
import java.util.List;

public class ValueAxisView extends LinearLayout {
    private int mAxesCount = 10;
    private List<TextView> mLabels;

    /**
     * Formats an axis value into a label, either as a percentage of a fraction or as a rounded
     * whole number.
     */
    public enum AxisMode {
        PERCENTAGE() {
            @Override
            public void setText(TextView label, float value) {
                // The fraction is multiplied by 100 and printed with one decimal and a percent
                // sign, so 0.5 becomes "50.0%". String.format uses the default locale, so the
                // decimal separator can differ.
                label.setText(String.format("%.1f",
                        MathUtils.round(value * 100, 1)) + "%");
            }
        },

        VALUE() {
            @Override
            public void setText(TextView label, float value) {
                // Rounds to the nearest integer, so 72.6 shows "73".
                label.setText(String.valueOf(Math.round(value)));
            }
        };

        public abstract void setText(TextView view, float value);
    }

    private AxisMode mode = AxisMode.PERCENTAGE;

    public ValueAxisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ValueAxisView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        createLabels();
    }

    private void createLabels() {
        // Clears earlier children so that a repeated call does not stack a second set of labels.
        if ((mLabels != null && !mLabels.isEmpty()) || getChildCount() > 0) {
            removeAllViews();
        }

        mLabels = new ArrayList<>(mAxesCount);
        for (int i = 0; i < mAxesCount; i++) {
            TextView label = createLabel();
            addView(label);

            mLabels.add(label);

            View anchor = new View(getContext());

            // Spacers go only between labels, giving mAxesCount - 1 spacers of zero height and
            // weight 1 that share the free space equally.
            if (i != mAxesCount - 1) {
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1);
                addView(anchor, lp);
            }
        }
    }

    private TextView createLabel() {
        TextView label = new DarioTextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.a1c_graph_value_axis_label_text_size));

        // Each label is as tall as a graph point, so the centres of the first and last labels fall
        // at the same half-point insets as the grid lines.
        int labelSize = getResources().getDimensionPixelSize(R.dimen.a1c_graph_point_size);

        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, labelSize);
        label.setLayoutParams(lp);

        return label;
    }

    public void setValuesInterval(float min, float max) {
        // A max of 0 is replaced by 1, so a range of 0 to 0 still produces labels from 1 down to
        // 0.
        if (max == 0) {
            max = 1;
        }

        // Example: min 0, max 0.9 and 10 labels give a step of 0.1, and the labels run 0.9, 0.8 …
        // 0.0, which PERCENTAGE shows as "90.0%" down to "0.0%".
        float valueLabelStep = (max - min) / (mAxesCount - 1);

        for (TextView label : mLabels) {
            // Labels are in top-to-bottom order, so the first one receives max and each following
            // one a value smaller by one step.
            mode.setText(label, max);

            max -= valueLabelStep;
        }
    }

    public void setMode(AxisMode mode) {
        this.mode = mode;
    }
}
