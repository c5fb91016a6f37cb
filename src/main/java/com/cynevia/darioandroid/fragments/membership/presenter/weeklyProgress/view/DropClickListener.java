/*
 * Callback the adapter calls when a drop icon is tapped, with the popup anchor coordinates.
 */
package com.cynevia.darioandroid.fragments.membership.presenter.weeklyProgress.view;

import com.cynevia.darioandroid.fragments.membership.presenter.weeklyProgress.view.dataholder.MeasurementDataHolder;

public interface DropClickListener {
    void onDropClick(MeasurementDataHolder measurement, float x, float y);
}
