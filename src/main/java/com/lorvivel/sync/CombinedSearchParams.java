/*
 * Picker search state plus an optional list of extra nodes that DeviceSearchTask merges with
 * stored devices; null means there are none.
 */
package com.lorvivel.sync;

import android.app.Activity;

import java.util.ArrayList;

public final class CombinedSearchParams extends PickerState {
    public ArrayList<Node> nodes;

    public CombinedSearchParams(Activity activity, NodeListener nodeListener, String searchText, int type) {
        super(activity, nodeListener, searchText, type);
        this.nodes = null;
    }
}
