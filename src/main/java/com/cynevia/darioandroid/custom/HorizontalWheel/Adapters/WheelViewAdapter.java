/*
 * Wheel data contract: item count, a view per index or an empty slot (each may reuse a cached
 * view), and observers for data changes.
 */
package com.cynevia.darioandroid.custom.HorizontalWheel.Adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    
    public View getItem(int index, View cachedView, ViewGroup parent);

    public View getEmptyItem(View cachedView, ViewGroup parent);


    public int getItemsCount();

    public void registerDataSetObserver(DataSetObserver observer);

    public void unregisterDataSetObserver(DataSetObserver observer);

}
