/*
 * Handles a choice in the photo-source list popup. It dismisses the popup, then position 0 takes a
 * picture once camera permission is granted, and position 1 opens the gallery.
 */
package com.cynevia.darioandroid.fragments.entry;

import android.Manifest;

import com.cynevia.darioandroid.popups.InfoListPopup;

class PhotoSourceListItemClickListener implements InfoListPopup.ListItemOnClickListener {
    final DataEntryFragment outer;

    PhotoSourceListItemClickListener(DataEntryFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onListItemClick(final int position) {
        outer.mContainerActivity.getPopupsController().dismissListPopup();

        // Any other position only dismisses the popup.
        if (position == 0) {
            outer.mContainerActivity.performTaskOnPermissionsGranted(granted -> {
                if (granted) outer.dispatchTakePictureIntent();
            }, Manifest.permission.CAMERA);
        } else if (position == 1) {
            outer.dispatchGetGalleryImageIntent();
        }
    }
}
