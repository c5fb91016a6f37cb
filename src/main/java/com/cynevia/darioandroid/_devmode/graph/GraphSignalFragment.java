/*
 * Landscape developer screen that shows the live audio waveform and lets the user toggle the
 * graph, record frames, pick an audio source and choose the volume-increase method. It is the
 * passive side of a presenter/view pair. Click and selection handlers forward to the controller,
 * and the controller pushes state back through the view-ops setters. onStart and onStop are
 * relayed to the controller, which resets the controls on start and drops the graph stream on
 * stop.
 */
package com.cynevia.darioandroid._devmode.graph;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;
import butterknife.Unbinder;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.waveform.WaveformView;
import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;

import java.util.ArrayList;
import java.util.List;

public class GraphSignalFragment extends BaseTabFragment implements GraphSignalMvp.GraphSignalViewOps {
    /**
     * Created with the fragment instance, so one controller and its recorder survive view
     * recreation for as long as this fragment lives.
     */
    private final GraphSignalMvp.GraphSignalPresenterOps graphSinalController = new GraphSinalController(this, Dario.getAppContext());
    private Unbinder butterKnifeUnbinder;
    @BindView(R.id.waveformView)
    WaveformView graphView;
    @BindView(R.id.GraphActivationSwitcher)
    Switch graphActivationSwitcher;
    @BindView(R.id.StartRecordingButton)
    ToggleButton startRecordingButton;
    @BindView(R.id.audioSourceSettings)
    Spinner audioSourceSettings;
    @BindView(R.id.volumeMethodKey)
    RadioButton volumeMethodKey;
    @BindView(R.id.volumeMethodSdk)
    RadioButton volumeMethodSdk;
    public static final String TAG = ScreenSwitchController.getFragmentTag(GraphSignalFragment.class);
    private ArrayList<String> audioSourcesNames;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding must follow inflation because it looks up the annotated views inside this root.
        // Orientation is forced to landscape each time the view is created.
        mRootView = inflater.inflate(R.layout.fragment_graph_layout, container, false);
        butterKnifeUnbinder = ButterKnife.bind(this, mRootView);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls the bound view fields, so nothing after this may touch them. Stopping
        // the recording only flushes the recorder's buffer and uses no views.
        butterKnifeUnbinder.unbind();
        // A recording still running is stopped and written out when the screen goes away.
        graphSinalController.stopRecordingClicked();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        // The controller resets the switch, toggle, spinner and radio buttons here, so each start
        // shows graph and recording off.
        graphSinalController.onStart();
        super.onStart();
    }

    @Override
    public void onStop() {
        graphSinalController.onStop();
        super.onStop();
    }

    @OnClick(R.id.GraphActivationSwitcher)
    void graphActivationOnClick(View v) {
        // The id check keeps the handler to its own switch. The checked state is read after the
        // click has already toggled it, so checked means the user just turned the graph on.
        if (v.getId() == R.id.GraphActivationSwitcher) {
            if (graphActivationSwitcher.isChecked()) {
                graphSinalController.activateGraphClicked();
            } else {
                graphSinalController.deactivateGraphClicked();
            }
        }
    }

    @OnClick(R.id.StartRecordingButton)
    void recordActivationClicked(View v) {
        if (v.getId() == R.id.StartRecordingButton) {
            // If the graph is not streaming, the controller refuses the start and sets this toggle
            // back to unchecked.
            if (startRecordingButton.isChecked()) {
                graphSinalController.startRecordingClicked();
            } else {
                graphSinalController.stopRecordingClicked();
            }
        }
    }

    @OnClick(R.id.volumeMethodKey)
    void volumeMethodKeyPressed(View v){
        graphSinalController.volumeMethodKeySelected();
    }

    @OnClick(R.id.volumeMethodSdk)
    void volumeMethodSdkPressed(View v){
        graphSinalController.volumeMethodSdkSelected();
    }

    @OnItemSelected(R.id.audioSourceSettings)
    void onAudioSourceSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the list saved in setAudioSourceList, which has the same order as
        // the adapter.
        graphSinalController.audioSourceSelected(audioSourcesNames.get(position));
    }

    @Override
    public void setActivationState(boolean activated) {
        graphActivationSwitcher.setChecked(activated);
    }

    @Override
    public void setRecordingState(boolean activated) {
        startRecordingButton.setChecked(activated);
    }

    @Override
    public void feedGraphWithData(short[] buffer) {
        graphView.setSamples(buffer);
    }

    @Override
    public void setAudioSourceList(List<String> listOfAudioSources, String selectedAudioSourceName) {
        // The names are copied so that later selections index a list that the caller cannot
        // change. indexOf yields -1 when the selected name is absent from the list.
        audioSourcesNames = new ArrayList<>(listOfAudioSources);
        ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item);
        adapter.addAll(audioSourcesNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        audioSourceSettings.setAdapter(adapter);
        audioSourceSettings.setSelection(audioSourcesNames.indexOf(selectedAudioSourceName));
    }

    @Override
    public void setKeyBaseVolumeIncreaseMethodButton() {
        volumeMethodKey.setChecked(true);
    }

    @Override
    public void setSdkBaseVolumeIncreaseMethodButton() {
        volumeMethodSdk.setChecked(true);
    }

    /**
     * No localized texts are applied on this screen.
     */
    @Override
    public void applyLocalization(DarioResources res, ApplyLocalizationReason fromWhere) {

    }
}
