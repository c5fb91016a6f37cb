package com.lorvivel.sync;

import android.app.Activity;

/**
 * What a picker searches with: its activity, the listener for the results, the search text and
 * the picker's mode (type).
 */
public class PickerState {
    public final Activity activity;
    public final NodeListener listener;
    public String searchText;
    public final int type;

    public PickerState(Activity activity, NodeListener listener, String searchText, int type) {
        this.activity = activity;
        this.listener = listener;
        this.searchText = searchText;
        this.type = type;
    }
}
