/*
 * Stand-in for the graph library's GraphParamsProvider (com.alex.mirash.graph; not served by any
 * registry): the sizes, paints and layouts a graph is drawn with.
 */
package com.alex.mirash.graph.control;

import android.graphics.Paint;

public interface GraphParamsProvider {

    /** Milliseconds of the time axis per pixel. */
    float getTimeIntervalInPixel();

    float getPaddingTop();

    float getPaddingBottom();

    float getPaddingLeft();

    float getPaddingRight();

    int getPointSize();

    Paint getGridPaint();

    Paint getPointLinePaint();

    Paint getGoalLinePaint();

    int getPointLayoutId();

    int getTimeAxisLabelLayoutId();

    int getValueAxisLabelCount();

    int getValueAxisLabelLayoutId();
}
