/*
 * Display contract for the weekly summary: six setters fill the text fields, and
 * setDayProgressValues supplies one model per day for the drop chart.
 */
package com.cynevia.darioandroid.fragments.membership.presenter.weeklyProgress.view;

import com.cynevia.darioandroid.fragments.membership.presenter.weeklyProgress.view.dataholder.MembershipDayProgressItemModel;

import java.util.List;

public interface IWeeklyProgressContentView {
   void setTotalMeasurementCountText(CharSequence text);
   void setMeasurementsLabel(CharSequence label);
   void setMeasurementsAvgPerDayText(CharSequence text);
   void setAvgValueText(CharSequence text);
   void setAvgValueLabelText(CharSequence label);
   void setAvgUnitText(CharSequence unit);

   /**
    * Each list entry becomes one equally wide day column.
    */
   void setDayProgressValues(List<MembershipDayProgressItemModel> list);
}
