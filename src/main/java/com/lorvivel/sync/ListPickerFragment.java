/*
 * Adds search to the picker: search shows the loading bar and stores the query in state, creating
 * the view starts an empty search, and a granted permission result reruns the stored query.
 */
package com.lorvivel.sync;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

public abstract class ListPickerFragment extends PickerFragment {
    protected PickerState state;
    protected int mode;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // state must already be set at this point, because this first search writes its query into
        // it.
        search("");
    }

    public void search(String searchQuery) {
        loadingBar.setVisibility(View.VISIBLE);
        state.searchText = searchQuery;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1789 with exactly one result, and that result granted, reruns the
        // search; any other result goes to the superclass.
        if (requestCode == 1789 && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            search(state.searchText);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
