/*
 * Caches one action sheet view per DarioActionSheet key, built lazily in the shared frame by
 * LazyPopupsContainer from the class that the key names.
 */
package com.cynevia.darioandroid.popups.controller;

import android.widget.FrameLayout;

import com.cynevia.darioandroid.popups.actionSheets.BaseActionSheet;
import com.cynevia.darioandroid.popups.controller.types.DarioActionSheet;

public class ActionSheetsContainer extends LazyPopupsContainer<DarioActionSheet, BaseActionSheet> {

    public ActionSheetsContainer(FrameLayout container) {
        super(container);
    }

    /**
     * T is chosen by the caller and the cast is unchecked, so a mismatched T fails at the call
     * site. The result is null if building the sheet failed.
     */
    public <T extends BaseActionSheet> T getActionSheet(DarioActionSheet action) {
        return (T) getPopup(action.getActionSheetClass(), action);
    }

}
