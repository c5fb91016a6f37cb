/*
 * A framed row showing a title and a value text, where the value can be set as plain text, as a
 * whole-hour range or as a date range. The inflated child's two text views are looked up once in
 * init and reused by every setter. Only the value view takes a click listener.
 */
package com.cynevia.darioandroid.fragments.reminders.edit;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.utils.PeriodUtils;

import java.util.Calendar;

public class SugarProfileTextRow extends FrameLayout {

    private TextView mInfo;
    private TextView mValue;
    private final String EMPTY_MINS = ":00";


    public SugarProfileTextRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SugarProfileTextRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflated with no parent and then added with addView, so the layout's root layout params
        // from XML are dropped and FrameLayout defaults apply.
        View rowView = inflate(getContext(), R.layout.edit_sugar_profile_text_row_layout3, null);
        mValue = (TextView) rowView.findViewById(R.id.value);
        mInfo = (TextView) rowView.findViewById(R.id.info_title);

        addView(rowView);
    }

    public void setValue(String value) {
        mValue.setText(value);
    }

    public void setInfo(String info) {
        mInfo.setText(info);
    }

    public void setOnValueFieldClickListener(OnClickListener onValueFieldClickListener) {
        mValue.setOnClickListener(onValueFieldClickListener);
    }

    /**
     * Hours are whole numbers and are not zero-padded. In 24-hour mode, 8 and 20 give "8:00 -
     * 20:00". In 12-hour mode, 0 and 13 give "12:00 AM - 1:00 PM", with the AM/PM words taken from
     * string resources. Because of the % 24, an hour of 24 counts as AM.
     */
    public void setHoursInterval(int startTime, int endTime) {
        boolean is24Hours = DateFormat.is24HourFormat(getContext());

        StringBuilder hours = new StringBuilder();

        if (is24Hours) {
            hours.append(startTime);
            hours.append(EMPTY_MINS);
            hours.append(" - ");
            hours.append(endTime);
            hours.append(EMPTY_MINS);
        } else {
            hours.append(startTime % 12 == 0 ? 12 : startTime % 12);
            hours.append(EMPTY_MINS);
            hours.append(" ");
            hours.append(getResources().getString(startTime % 24 >= 12 ? R.string.pm : R.string.am));
            hours.append(" - ");
            hours.append(endTime % 12 == 0 ? 12 : endTime % 12);
            hours.append(EMPTY_MINS);
            hours.append(" ");
            hours.append(getResources().getString(endTime % 24 >= 12 ? R.string.pm : R.string.am));
        }

        mValue.setText(hours.toString());
    }

    public void setDateInterval(Calendar startDate, Calendar endDate) {
        mValue.setText(PeriodUtils.getCurrentLocalFormattedDateString(startDate) + " - " + PeriodUtils.getCurrentLocalFormattedDateString(endDate));
    }

    /**
     * Each millisecond value is turned into a Calendar in the default time zone, and the Calendar
     * overload does the formatting.
     */
    public void setDateInterval(long startDate, long endDate) {
        Calendar startDateCalendar = Calendar.getInstance();
        startDateCalendar.setTimeInMillis(startDate);
        Calendar endDateCalendar = Calendar.getInstance();
        endDateCalendar.setTimeInMillis(endDate);

        setDateInterval(startDateCalendar, endDateCalendar);
    }
}
