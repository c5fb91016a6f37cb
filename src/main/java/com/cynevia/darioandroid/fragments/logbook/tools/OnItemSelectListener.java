/*
 * Single callback reporting which list position became selected.
 */
package com.cynevia.darioandroid.fragments.logbook.tools;

public interface OnItemSelectListener {
    void onItemSelected(int position);
}
