/*
 * GraphParams that runs an optional callback after each height change.
 * WeightGraphController.updateParams uses it as a one-shot trigger to redraw once a new height
 * arrives.
 */
package com.cynevia.darioandroid.fragments.weightLog;

import com.alex.mirash.graph.control.GraphParams;
import com.alex.mirash.graph.control.GraphParamsProvider;

/**
 * {@link com.alex.mirash.graph.control.GraphParams} with notification about height update
 */
public class WeightLogParams extends GraphParams {

    private Runnable heightUpdateListener;

    public WeightLogParams(GraphParamsProvider graphParamsProvider) {
        super(graphParamsProvider);
    }

    public void setHeightUpdateListener(Runnable heightUpdateListener) {
        this.heightUpdateListener = heightUpdateListener;
    }

    @Override
    public void setHeight(float height) {
        super.setHeight(height);
        // Runs after super, so the callback sees the new height; a null listener means no
        // callback.
        if (heightUpdateListener != null) {
            heightUpdateListener.run();
        }
    }
}
