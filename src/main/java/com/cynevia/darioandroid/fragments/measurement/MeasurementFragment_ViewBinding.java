/*
 * Binds MeasurementFragment's view fields to views found by id in a source view, wires the help
 * button, and later undoes all of it. The constructor fills every field and two lists. After that,
 * unbind may be called once and nulls the same fields, so the fragment stops holding views. The
 * fragment's fields must be accessible from this package and of compatible types for these
 * assignments to compile.
 */
package com.cynevia.darioandroid.fragments.measurement;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.custom.InsertDetectorView;
import com.cynevia.darioandroid.custom.base.FontTextViewToolTip;
import com.cynevia.darioandroid.custom.base.FrameLayoutToolTip;
import com.cynevia.darioandroid.custom.measurementStatistics.MeasurementStatistics;
import com.cynevia.darioandroid.custom.text.AutoResizeTextView;
import com.cynevia.darioandroid.fragments.header.CounterTextView;

public class MeasurementFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; null afterwards marks the binding as cleared.
   */
  private MeasurementFragment target;

  /**
   * Kept so that unbind can detach the click listener from the question view.
   */
  private View view2131362794;

  @UiThread
  public MeasurementFragment_ViewBinding(final MeasurementFragment target, View source) {
    this.target = target;

    View view;
    // Every lookup is required: a missing id fails at once with an exception whose message
    // includes the quoted field description, so a layout that drops a view breaks binding instead
    // of leaving a null.
    target.mMeasurementCircleLayout = Utils.findRequiredView(source, R.id.measurement_circle_layout, "field 'mMeasurementCircleLayout'");
    // The AsType variant also casts to the given class and fails if the layout's view has another
    // type; the untyped lookups, such as this line's neighbour above and chatLockIconView, keep a
    // plain View.
    target.mInitialView = Utils.findRequiredViewAsType(source, R.id.default_state, "field 'mInitialView'", RelativeLayout.class);
    target.mMeasureImageView = Utils.findRequiredViewAsType(source, R.id.plugin_detector, "field 'mMeasureImageView'", ImageView.class);
    target.mErrorTextView = Utils.findRequiredViewAsType(source, R.id.error_text, "field 'mErrorTextView'", FontTextView.class);
    target.mInstructionMessageTextView = Utils.findRequiredViewAsType(source, R.id.connect_invite_label, "field 'mInstructionMessageTextView'", FontTextView.class);
    target.mSecondaryMessageTextView = Utils.findRequiredViewAsType(source, R.id.secondary_label, "field 'mSecondaryMessageTextView'", TextView.class);
    target.mInsertDetector = Utils.findRequiredViewAsType(source, R.id.insert_detector, "field 'mInsertDetector'", InsertDetectorView.class);
    target.mGmCenteredMessageTextView = Utils.findRequiredViewAsType(source, R.id.gmstate_centered_label, "field 'mGmCenteredMessageTextView'", FontTextView.class);
    target.mMeasuredStateView = Utils.findRequiredViewAsType(source, R.id.measured_state, "field 'mMeasuredStateView'", RelativeLayout.class);
    target.mMeasureAboveTextView = Utils.findRequiredViewAsType(source, R.id.measured_time_label, "field 'mMeasureAboveTextView'", FontTextView.class);
    target.mMeasureResultTextView = Utils.findRequiredViewAsType(source, R.id.measured_big_text, "field 'mMeasureResultTextView'", FontTextView.class);
    target.mMeasureInRangeTextView = Utils.findRequiredViewAsType(source, R.id.measured_small_text_inrange, "field 'mMeasureInRangeTextView'", FontTextView.class);
    target.mLastMeasureStateView = Utils.findRequiredViewAsType(source, R.id.lastmeasure_block, "field 'mLastMeasureStateView'", RelativeLayout.class);
    target.mLastMeasureResult = Utils.findRequiredViewAsType(source, R.id.lastmeasure_glucometer_result, "field 'mLastMeasureResult'", AutoResizeTextView.class);
    target.mLastMeasureTime = Utils.findRequiredViewAsType(source, R.id.lastmeasure_time, "field 'mLastMeasureTime'", FontTextView.class);
    target.mLastMeasureSerial = Utils.findRequiredViewAsType(source, R.id.lastmeasure_glucometer_serial, "field 'mLastMeasureSerial'", TextView.class);
    target.mLastMeasureTemperature = Utils.findRequiredViewAsType(source, R.id.lastmeasure_glucometer_temp, "field 'mLastMeasureTemperature'", FontTextView.class);
    target.mLastMeasureCurrent = Utils.findRequiredViewAsType(source, R.id.lastmeasure_glucometer_curr, "field 'mLastMeasureCurrent'", FontTextView.class);
    target.mTechSignalIntegrityTextView = Utils.findRequiredViewAsType(source, R.id.technician_signal_integrity, "field 'mTechSignalIntegrityTextView'", FontTextView.class);
    target.mTechnicianView = Utils.findRequiredViewAsType(source, R.id.technician_container, "field 'mTechnicianView'", RelativeLayout.class);
    target.batteryStatus = Utils.findRequiredViewAsType(source, R.id.battery_status, "field 'batteryStatus'", ImageView.class);
    target.chatBadgeCounter = Utils.findRequiredViewAsType(source, R.id.main_screen_chat_badge, "field 'chatBadgeCounter'", CounterTextView.class);
    target.chatBadgeContainer = Utils.findRequiredViewAsType(source, R.id.main_screen_chat_badge_container, "field 'chatBadgeContainer'", FrameLayoutToolTip.class);
    target.chatLockIconView = Utils.findRequiredView(source, R.id.chat_lock_icon, "field 'chatLockIconView'");
    target.chatMainIconView = Utils.findRequiredViewAsType(source, R.id.main_screen_chat_badge_icon, "field 'chatMainIconView'", ImageView.class);
    target.mGmDeviceInfoView = Utils.findRequiredViewAsType(source, R.id.measurement_gm_device_info, "field 'mGmDeviceInfoView'", GmDeviceInfoView.class);
    target.mHeyTextView = Utils.findRequiredViewAsType(source, R.id.hey_text, "field 'mHeyTextView'", FontTextViewToolTip.class);
    target.mMeasurementStatistics = Utils.findRequiredViewAsType(source, R.id.measurment_statistics, "field 'mMeasurementStatistics'", MeasurementStatistics.class);
    // The help view is looked up for its click handler; target is final so that the anonymous
    // listener below can call showHelp on it.
    view = Utils.findRequiredView(source, R.id.question, "method 'showHelp'");
    view2131362794 = view;
    // DebouncingOnClickListener drops a click that follows another too closely, so a quick double
    // tap calls showHelp once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showHelp();
      }
    });
    // Holds the same view objects as mHeyTextView, mMeasurementStatistics and the help view, plus
    // the plus button, so the fragment can act on them as a group; all four ids must exist.
    target.viewsInFullMeasurementMode = Utils.listOf(
        Utils.findRequiredView(source, R.id.hey_text, "field 'viewsInFullMeasurementMode'"), 
        Utils.findRequiredView(source, R.id.question, "field 'viewsInFullMeasurementMode'"), 
        Utils.findRequiredView(source, R.id.measurment_statistics, "field 'viewsInFullMeasurementMode'"), 
        Utils.findRequiredView(source, R.id.plus, "field 'viewsInFullMeasurementMode'"));
    // A one-element list wrapping the same view as mGmDeviceInfoView.
    target.gmDeviceInfo = Utils.listOf(
        Utils.findRequiredView(source, R.id.measurement_gm_device_info, "field 'gmDeviceInfo'"));
  }

  @Override
  @CallSuper
  public void unbind() {
    MeasurementFragment target = this.target;
    // A second unbind throws IllegalStateException; clearing this.target first is what makes the
    // repeat detectable.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field assigned in the constructor, including both lists, so the fragment holds
    // no views after unbinding.
    target.mMeasurementCircleLayout = null;
    target.mInitialView = null;
    target.mMeasureImageView = null;
    target.mErrorTextView = null;
    target.mInstructionMessageTextView = null;
    target.mSecondaryMessageTextView = null;
    target.mInsertDetector = null;
    target.mGmCenteredMessageTextView = null;
    target.mMeasuredStateView = null;
    target.mMeasureAboveTextView = null;
    target.mMeasureResultTextView = null;
    target.mMeasureInRangeTextView = null;
    target.mLastMeasureStateView = null;
    target.mLastMeasureResult = null;
    target.mLastMeasureTime = null;
    target.mLastMeasureSerial = null;
    target.mLastMeasureTemperature = null;
    target.mLastMeasureCurrent = null;
    target.mTechSignalIntegrityTextView = null;
    target.mTechnicianView = null;
    target.batteryStatus = null;
    target.chatBadgeCounter = null;
    target.chatBadgeContainer = null;
    target.chatLockIconView = null;
    target.chatMainIconView = null;
    target.mGmDeviceInfoView = null;
    target.mHeyTextView = null;
    target.mMeasurementStatistics = null;
    target.viewsInFullMeasurementMode = null;
    target.gmDeviceInfo = null;

    // Removing the listener cuts the view's reference back to the fragment through the anonymous
    // listener; the stored view is then dropped.
    view2131362794.setOnClickListener(null);
    view2131362794 = null;
  }
}
