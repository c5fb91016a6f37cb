package com.cynevia.darioandroid.fragments.settings.RealTimeAlerts;

import android.content.Intent;

import com.cynevia.darioandroid.resource.DarioResources;

/**
 * Contract through which the real-time alerts screen drives the hypo contact cell: reading,
 * saving, edit mode, localization and forwarding activity results.
 */
interface IHypoContactStaticDataController {
    public abstract void readData();

    public abstract void readDataInBackground();

    public abstract void saveData();

    public abstract void clearReadTask();

    public void applyLocalization(DarioResources resources);

    public abstract void setEditMode(boolean editMode);

    /*
    On activity have to provide activity results to static extended data (basically - to contact view)
    Do not remove it
     */
    public abstract void handleActivityResult(int reqCode, int resultCode, Intent data);
}
