/*
 * Custom vertical layout that shows a week's glucose summary texts above a horizontal chart of
 * daily drops, plus a popup with a tapped measurement's details. It fills the texts through the
 * view contract and builds a new MembershipWeeklyProgressAdapter whenever day values arrive,
 * registering itself as the drop listener. A tap ends in onDropClick, which fills the popup and
 * places it inside the graph container; a later touch-down outside the popup hides it again.
 */
package com.cynevia.darioandroid.fragments.membership.presenter.weeklyProgress.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.logbook.chart.ChartPopup;
import com.cynevia.darioandroid.fragments.membership.presenter.weeklyProgress.view.dataholder.MeasurementDataHolder;
import com.cynevia.darioandroid.fragments.membership.presenter.weeklyProgress.view.dataholder.MembershipDayProgressItemModel;
import com.cynevia.darioandroid.utils.DisplayUtils;

import java.util.List;

public class WeeklyProgressContentView extends LinearLayout implements IWeeklyProgressContentView, DropClickListener {
    private ViewGroup graphContainerView;
    private RecyclerView recyclerView;

    private TextView totalMeasurementsTextView;
    private TextView measurementsLabelTextView;
    private TextView avgPerDayTextView;
    private TextView avgValueTextView;
    private TextView avgLabelTextView;
    private TextView unitTextView;

    private ChartPopup measurementPopupView;

    public WeeklyProgressContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WeeklyProgressContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by both constructors; the lookups below need the inflated layout, so inflation has to
     * come first.
     */
    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        inflate(getContext(), R.layout.membership_weekly_progress_view, this);

        graphContainerView = findViewById(R.id.membership_weekly_progress_graph_container);

        recyclerView = graphContainerView.findViewById(R.id.membership_weekly_progress_recycler);
        // Horizontal, so the day models are laid out as columns side by side.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        totalMeasurementsTextView = findViewById(R.id.membership_weekly_progress_total_measurements_text);
        measurementsLabelTextView = findViewById(R.id.membership_weekly_progress_measurements_label_text);
        avgPerDayTextView = findViewById(R.id.membership_weekly_progress_measurements_avg_per_day_text);
        avgValueTextView = findViewById(R.id.membership_weekly_progress_avg_value_text);
        avgLabelTextView = findViewById(R.id.membership_weekly_progress_avg_label_text);
        unitTextView = findViewById(R.id.membership_weekly_progress_value_unit_text);

        measurementPopupView = graphContainerView.findViewById(R.id.membership_weekly_progress_measurement_popup);
    }

    @Override
    public void setTotalMeasurementCountText(CharSequence text) {
        totalMeasurementsTextView.setText(text);
    }

    @Override
    public void setMeasurementsLabel(CharSequence label) {
        measurementsLabelTextView.setText(label);
    }

    @Override
    public void setMeasurementsAvgPerDayText(CharSequence text) {
        avgPerDayTextView.setText(text);
    }

    @Override
    public void setAvgValueText(CharSequence text) {
        avgValueTextView.setText(text);
    }

    @Override
    public void setAvgValueLabelText(CharSequence label) {
        avgLabelTextView.setText(label);
    }

    @Override
    public void setAvgUnitText(CharSequence unit) {
        unitTextView.setText(unit);
    }

    @Override
    public void setDayProgressValues(List<MembershipDayProgressItemModel> list) {
        // Column widths come from the parent's width at call time, so this should run once the
        // parent has been laid out; each call replaces the previous adapter.
        MembershipWeeklyProgressAdapter adapter = new MembershipWeeklyProgressAdapter(recyclerView.getContext(), list, ((View) getParent()).getWidth());
        recyclerView.setAdapter(adapter);
        adapter.setDropClickListener(this);
    }

    @Override
    public void onDropClick(MeasurementDataHolder measurement, float x, float y) {
        final int containerWidth = graphContainerView.getWidth();
        final int containerHeight = graphContainerView.getHeight();

        // Popup size is read before the popup is made visible; when dispatchTouchEvent hides it,
        // it becomes INVISIBLE rather than GONE, so it keeps the measured size used here.
        final int popupWidth = measurementPopupView.getWidth();
        final int popupHeight = measurementPopupView.getHeight();

        measurementPopupView.setVisibility(View.VISIBLE);
        measurementPopupView.setData(measurement);

        // Centres the popup on the drop and clamps it inside the container: a width of 700, a
        // popup of 200 and x 650 give 550, which is clamped to 500.
        x = Math.max(0, Math.min(containerWidth - popupWidth, x - 0.5f * popupWidth));

        // Place the popup above the drop; if it does not fit there and there is room below, keep it at the drop
        float topPopupY = y - popupHeight;
        float bottomPopupY = y + popupHeight;
        // Example: y 50 with popup height 100 gives -50 and 150; in a 400-high container 250
        // exceeds -50, so the popup stays at y 50.
        if (topPopupY < 0.0f) {
            if (!(containerHeight - bottomPopupY > topPopupY)) {
                y = topPopupY;
            }
        } else {
            y = topPopupY;
        }

        measurementPopupView.setX(x);
        measurementPopupView.setY(y);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (measurementPopupView.getVisibility() == View.VISIBLE) {
                if (!DisplayUtils.isPointInsideView(event.getRawX(), event.getRawY(), measurementPopupView)) {
                    measurementPopupView.setVisibility(View.INVISIBLE);
                }
            }
        }

        return super.dispatchTouchEvent(event);
    }
}
