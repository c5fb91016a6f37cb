/*
 * ButterKnife binding for MeasurementStatistics. The constructor looks up each annotated id in the
 * source view and assigns the result to the target's fields. unbind clears those fields again. The
 * required-view helpers throw IllegalStateException when an id is missing or has the wrong type,
 * and the message names the field. The four bob ids also fill mBobViews, so the list holds the
 * same view objects as the single fields.
 */
package com.cynevia.darioandroid.custom.measurementStatistics;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.custom.base.LinearLayoutToolTip;

public class MeasurementStatistics_ViewBinding implements Unbinder {
  private MeasurementStatistics target;

  @UiThread
  public MeasurementStatistics_ViewBinding(MeasurementStatistics target) {
    // Uses the target as its own search root, which matches ButterKnife.bind(view) in
    // MeasurementStatistics.init, where view is the widget itself.
    this(target, target);
  }

  @UiThread
  public MeasurementStatistics_ViewBinding(MeasurementStatistics target, View source) {
    this.target = target;

    target.mBobContainerView = Utils.findRequiredViewAsType(source, R.id.bob_container_ll, "field 'mBobContainerView'", ViewGroup.class);
    target.mBobTitleView = Utils.findRequiredViewAsType(source, R.id.bob_title_fv, "field 'mBobTitleView'", FontTextView.class);
    target.mBobUnitView = Utils.findRequiredViewAsType(source, R.id.bob_unit_fv, "field 'mBobUnitView'", FontTextView.class);
    target.mBobValueView = Utils.findRequiredViewAsType(source, R.id.bob_value_tv, "field 'mBobValueView'", TextView.class);
    target.mStatisticsContainer = Utils.findRequiredViewAsType(source, R.id.statistics_container, "field 'mStatisticsContainer'", LinearLayoutToolTip.class);
    target.mBobViews = Utils.listOf(
        Utils.findRequiredView(source, R.id.bob_title_fv, "field 'mBobViews'"),
        Utils.findRequiredView(source, R.id.bob_value_tv, "field 'mBobViews'"),
        Utils.findRequiredView(source, R.id.bob_unit_fv, "field 'mBobViews'"),
        Utils.findRequiredView(source, R.id.bob_container_ll, "field 'mBobViews'"));
  }

  @Override
  @CallSuper
  public void unbind() {
    MeasurementStatistics target = this.target;
    // The target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBobContainerView = null;
    target.mBobTitleView = null;
    target.mBobUnitView = null;
    target.mBobValueView = null;
    target.mStatisticsContainer = null;
    target.mBobViews = null;
  }
}
