/*
 * Stand-in for the graph library's GraphParams (com.alex.mirash.graph; not served by any registry):
 * what a GraphParamsProvider gives, taken once (paints included), and the height of the view that
 * shows the graph.
 */
package com.alex.mirash.graph.control;

import android.graphics.Paint;

public class GraphParams {
    private final GraphParamsProvider provider;
    private final Paint gridPaint;
    private final Paint pointLinePaint;
    private final Paint goalLinePaint;
    private float height;

    public GraphParams(GraphParamsProvider provider) {
        this.provider = provider;
        gridPaint = provider.getGridPaint();
        pointLinePaint = provider.getPointLinePaint();
        goalLinePaint = provider.getGoalLinePaint();
    }

    public GraphParamsProvider getProvider() {
        return provider;
    }

    public Paint getGridPaint() {
        return gridPaint;
    }

    public Paint getPointLinePaint() {
        return pointLinePaint;
    }

    public Paint getGoalLinePaint() {
        return goalLinePaint;
    }

    public int getValueAxisLabelsCount() {
        return provider.getValueAxisLabelCount();
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getHeight() {
        return height;
    }
}
