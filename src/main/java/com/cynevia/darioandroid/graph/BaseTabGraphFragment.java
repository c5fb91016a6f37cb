/*
 * Base tab fragment for a weekly graph: onCreateView inflates the subclass layout, lets the
 * subclass configure the WeekGraphView, creates its data controller and wires the controller's
 * listener so each finished read is pushed into the graph. It then starts a first read and
 * registers the controller's database observers, which onDestroyView removes again. Subclasses
 * supply the layout, header title and controller.
 */
package com.cynevia.darioandroid.graph;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.graph.model.DataListener;
import com.cynevia.darioandroid.graph.model.GraphData;
import com.cynevia.darioandroid.graph.view.WeekGraphView;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;

public abstract class BaseTabGraphFragment<T extends GraphDataController> extends BaseTabFragment {

    protected WeekGraphView graphView;
    protected T dataController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), null);
        graphView = (WeekGraphView) mRootView.findViewById(R.id.graph_view);
        // initGraph runs before initDataController, so an override must not touch dataController.
        initGraph(graphView);
        dataController = initDataController();
        // The listener is attached before update starts the first read, so that read's result
        // reaches setDataToGraph.
        dataController.setDataListener(new DataListener() {
            @Override
            public void onDataReady(GraphData graphData) {
                setDataToGraph(graphData);
            }
        });
        update();
        registerObservers();
        return mRootView;
    }

    protected abstract int getLayoutId();

    protected abstract String getHeaderTitle();

    protected void initGraph(WeekGraphView graphView) {
    }

    protected abstract T initDataController();

    protected void setDataToGraph(GraphData graphData) {
        graphView.setData(graphData);
    }

    protected void update() {
        dataController.readData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearObservers();
    }

    protected void clearObservers() {
        dataController.clearObservers();
    }

    protected void registerObservers() {
        dataController.registerObservers();
    }

    @Override
    public void applyLocalization(DarioResources resources, ApplyLocalizationReason reason) {
    }

    @Override
    protected void updateFragmentState() {
        // Shows the left slide control in the header and titles it with the subclass's
        // getHeaderTitle.
        mContainerActivity.mHeader.showControl(HeaderControlType.LEFT_SLIDE_CONTROL, null, null, null, true).setTitle(getHeaderTitle());
    }

}
