/*
 * Stand-in for the graph library's GraphBaseController (com.alex.mirash.graph; not served by any
 * registry): reads the graph data that the subclass retrieves, works out its width from the params
 * and hands it to the GraphView.
 */
package com.alex.mirash.graph.control;

import android.content.res.Resources;

import com.alex.mirash.graph.model.GraphModel;
import com.alex.mirash.graph.view.GraphView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class GraphBaseController {
    protected final GraphView graphView;
    protected GraphParams params;
    protected GraphModel graphModel = new GraphModel();
    protected DateFormat dateFormat = new SimpleDateFormat("dd/MM", Locale.getDefault());

    public GraphBaseController(GraphView graphView) {
        this.graphView = graphView;
        params = new GraphParams(provideParams(graphView.getResources()));
        graphView.setParams(params);
    }

    protected abstract GraphParamsProvider provideParams(Resources res);

    protected abstract GraphModel retrieveGraphData();

    /** Asks for the data to be read again; the subclass decides when {@link #readData()} runs. */
    public abstract void updateGraph();

    protected void readData() {
        graphModel = retrieveGraphData();
        calculateGraphAttributes(graphModel);
        updateGraphView();
    }

    protected void calculateGraphAttributes(GraphModel model) {
        GraphParamsProvider provider = params.getProvider();
        float timeWidth = (model.getFinishTime() - model.getStartTime()) / provider.getTimeIntervalInPixel();
        model.setWidth(provider.getPaddingLeft() + timeWidth + provider.getPaddingRight());
    }

    public void updateGraphView() {
        graphView.setGraphModel(graphModel);
    }
}
