/*
 * On a click, asks the container activity for external storage read and write permissions and
 * opens the fragment's choose-photo popup only when they are granted.
 */
package com.cynevia.darioandroid.fragments.entry;

import android.Manifest;
import android.view.View;

class ChoosePhotoClickListener implements View.OnClickListener {
    final DataEntryFragment outer;

    ChoosePhotoClickListener(DataEntryFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View view) {
        outer.mContainerActivity.performTaskOnPermissionsGranted(granted -> {
            if (granted) outer.showChoosePhotoPopup();
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
