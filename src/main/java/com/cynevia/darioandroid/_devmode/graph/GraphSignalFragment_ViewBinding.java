/*
 * Connects GraphSignalFragment's annotated fields and handlers to views in an inflated layout,
 * under ButterKnife's Unbinder contract. The constructor finds each required view by id and casts
 * it to the field's type. It stores the view on the fragment and installs a listener that forwards
 * to the matching fragment method. Each view is also kept here so unbind can detach its listener
 * later. unbind reverses all of this and may run only once.
 */
package com.cynevia.darioandroid._devmode.graph;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.waveform.WaveformView;

public class GraphSignalFragment_ViewBinding implements Unbinder {
  /**
   * Non-null exactly while bound; unbind clears it and uses it to detect a second call.
   */
  private GraphSignalFragment target;

  /**
   * These are kept apart from the fragment fields so listeners can still be removed after those
   * fields are nulled.
   */
  private View graphActivationSwitcherView;
  private View startRecordingButtonView;
  private View audioSourceSettingsView;
  private View volumeMethodKeyView;
  private View volumeMethodSdkView;

  @UiThread
  public GraphSignalFragment_ViewBinding(final GraphSignalFragment target, View source) {
    this.target = target;

    View view;
    // Throws with the quoted description if the id is missing or the view has another type, so a
    // layout lacking any of these ids fails at bind time.
    target.graphView = Utils.findRequiredViewAsType(source, R.id.waveformView, "field 'graphView'", WaveformView.class);
    view = Utils.findRequiredView(source, R.id.GraphActivationSwitcher, "field 'graphActivationSwitcher' and method 'graphActivationOnClick'");
    target.graphActivationSwitcher = Utils.castView(view, R.id.GraphActivationSwitcher, "field 'graphActivationSwitcher'", Switch.class);
    graphActivationSwitcherView = view;
    // DebouncingOnClickListener ignores further clicks on any bound view until its posted
    // re-enable runs, so a rapid double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.graphActivationOnClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.StartRecordingButton, "field 'startRecordingButton' and method 'recordActivationClicked'");
    target.startRecordingButton = Utils.castView(view, R.id.StartRecordingButton, "field 'startRecordingButton'", ToggleButton.class);
    startRecordingButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.recordActivationClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.audioSourceSettings, "field 'audioSourceSettings' and method 'onAudioSourceSelected'");
    target.audioSourceSettings = Utils.castView(view, R.id.audioSourceSettings, "field 'audioSourceSettings'", Spinner.class);
    audioSourceSettingsView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        target.onAudioSourceSelected(parent, itemView, position, id);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    view = Utils.findRequiredView(source, R.id.volumeMethodKey, "field 'volumeMethodKey' and method 'volumeMethodKeyPressed'");
    target.volumeMethodKey = Utils.castView(view, R.id.volumeMethodKey, "field 'volumeMethodKey'", RadioButton.class);
    volumeMethodKeyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.volumeMethodKeyPressed(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.volumeMethodSdk, "field 'volumeMethodSdk' and method 'volumeMethodSdkPressed'");
    target.volumeMethodSdk = Utils.castView(view, R.id.volumeMethodSdk, "field 'volumeMethodSdk'", RadioButton.class);
    volumeMethodSdkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.volumeMethodSdkPressed(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GraphSignalFragment target = this.target;
    // A second unbind throws instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so any repeated call fails at the check above.
    this.target = null;

    target.graphView = null;
    target.graphActivationSwitcher = null;
    target.startRecordingButton = null;
    target.audioSourceSettings = null;
    target.volumeMethodKey = null;
    target.volumeMethodSdk = null;

    // Removing the listeners stops these views from holding references to the fragment through its
    // handlers.
    graphActivationSwitcherView.setOnClickListener(null);
    graphActivationSwitcherView = null;
    startRecordingButtonView.setOnClickListener(null);
    startRecordingButtonView = null;
    ((AdapterView<?>) audioSourceSettingsView).setOnItemSelectedListener(null);
    audioSourceSettingsView = null;
    volumeMethodKeyView.setOnClickListener(null);
    volumeMethodKeyView = null;
    volumeMethodSdkView.setOnClickListener(null);
    volumeMethodSdkView = null;
  }
}
