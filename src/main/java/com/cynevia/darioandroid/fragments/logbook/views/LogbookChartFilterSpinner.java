/*
 * DarioSpinner variant that supplies the drop-down item layout and the period-switcher header
 * layout. The logbook header uses it for both the period spinner and the chart-type spinner.
 */
package com.cynevia.darioandroid.fragments.logbook.views;

import android.content.Context;
import android.util.AttributeSet;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.spinner.DarioSpinner;

public class LogbookChartFilterSpinner extends DarioSpinner {
    public LogbookChartFilterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getDropDownResourceId() {
        return R.layout.drop_down_view_item_layout;
    }

    @Override
    protected int getHeaderResourceId() {
        return R.layout.logbook_period_switcher;
    }
}
