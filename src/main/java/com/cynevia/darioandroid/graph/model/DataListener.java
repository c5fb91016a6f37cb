/*
 * Callback that receives the GraphData produced by a controller's read.
 */
package com.cynevia.darioandroid.graph.model;

public interface DataListener {

    void onDataReady(GraphData graphData);

}
