/*
 * A tooltip that shows one measurement's value, units, meal-reference title and time, coloured by
 * its DropType. The constructor inflates the layout into this view, caches the child views and the
 * main page's layout params, and builds the time format. setDownArrow and setUpArrow swap the
 * arrow background and move the main page's margin to the arrow side. The 24-hour choice is read
 * only in updateTimeFormat, so a change of that setting needs another call.
 */
package com.cynevia.darioandroid.fragments.logbook.chart;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.database.event.MealReference;
import com.cynevia.darioandroid.fragments.logbook.tools.DropType;
import com.cynevia.darioandroid.fragments.membership.presenter.weeklyProgress.view.dataholder.MeasurementDataHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChartPopup extends LinearLayout {

    private View mMainPage;
    private LinearLayout.LayoutParams mMainPageParams;
    private TextView mValue;
    private TextView mUnits;
    private TextView mMealReference;
    private TextView mTime;
    private View mFooter;
    private ImageView mCornerBackground;
    /**
     * Built by updateTimeFormat using the default locale and reused by every setData call.
     */
    private SimpleDateFormat mTimeFormat;

    public ChartPopup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflates into this view, so findViews has to come after this line.
        inflate(context, R.layout.logbook_chart_popup, this);

        findViews();

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        updateTimeFormat();
    }

    public void updateTimeFormat() {
        // Both patterns put the time before a bar and the month and day after it; only the 12-hour
        // pattern adds an AM/PM marker.
        String timeFormatString = DateFormat.is24HourFormat(getContext()) ? "HH:mm | MMM dd" : "h:mm a | MMM dd";
        mTimeFormat = new SimpleDateFormat(timeFormatString);
    }

    private void findViews() {
        mValue = (TextView) findViewById(R.id.value);
        mUnits = (TextView) findViewById(R.id.units);
        mMealReference = (TextView) findViewById(R.id.meal_reference);
        mTime = (TextView) findViewById(R.id.time);
        mFooter = findViewById(R.id.footer);
        mCornerBackground = (ImageView) findViewById(R.id.corner_background);
        mMainPage = findViewById(R.id.main_page);

        // The cast assumes main_page's parent is a LinearLayout. The params are kept so that the
        // arrow setters can change margins in place.
        mMainPageParams = (LayoutParams) mMainPage.getLayoutParams();
    }

    /**
     * A null mealReference is passed on as null to the title lookup.
     */
    public void setData(CharSequence value, CharSequence units,
                        CharSequence mealReference, DropType type, long time) {
        // The value text and the footer share the colour of the type.
        mValue.setTextColor(getResources().getColor(DropType.getTypeColorId(type)));
        mValue.setText(value);
        mUnits.setText(units);
        mMealReference.setText(MealReference.getMealReferenceTitleString(mealReference == null ? null : mealReference.toString(), Dario.getInstance().getDarioResources()));
        mFooter.setBackgroundColor(getResources().getColor(DropType.getTypeColorId(type)));

        int drawableId = DropType.getCornerDrawableId(type);
        // -1 means the type has no corner drawable; GONE then removes the image from the layout.
        if (drawableId != -1) {
            mCornerBackground.setImageResource(drawableId);
            mCornerBackground.setVisibility(VISIBLE);
        } else {
            mCornerBackground.setVisibility(GONE);
        }

        // Lowercasing also lowers the AM/PM marker and the month name.
        mTime.setText(mTimeFormat.format(new Date(time)).toLowerCase());
    }

    public void setData(MeasurementDataHolder data) {
        // The colour and corner come from the drop type of the holder's status.
        setData(data.getValue(), data.getUnits(), data.getReference(), data.getStatus().getDropType(), data.getTime());
    }

    /**
     * Margins in LayoutParams are pixels, so this 8 is not scaled by density. The gap goes on the
     * bottom, next to the down arrow.
     */
    public void setDownArrow() {
        setBackgroundResource(R.drawable.ls_tooltip_arrow_down);
        mMainPageParams.topMargin = 0;
        mMainPageParams.bottomMargin = 8;
        mMainPage.requestLayout();
    }

    /**
     * The mirror of setDownArrow: the 8-pixel gap moves to the top, next to the up arrow.
     */
    public void setUpArrow() {
        setBackgroundResource(R.drawable.ls_tooltip_arrow_up);
        mMainPageParams.topMargin = 8;
        mMainPageParams.bottomMargin = 0;
        mMainPage.requestLayout();
    }
}
