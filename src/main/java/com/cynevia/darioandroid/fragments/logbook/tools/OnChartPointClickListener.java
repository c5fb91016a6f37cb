/*
 * Callbacks from a chart for a tap or a selection at a point position, and for clearing the
 * selection.
 */
package com.cynevia.darioandroid.fragments.logbook.tools;

public interface OnChartPointClickListener {
    void onClick(int position);

    void onSelect(int position);

    void removeSelection();
}
