/*
 * Shows the real-time alerts settings screen, which holds one hypo contact cell, and passes each
 * edit-mode event to a controller built around that cell. createView has to run first, because it
 * creates the controller that every other method here calls. The isEditing flag is shared state:
 * it decides whether a state update reloads the data and whether it leaves edit mode. Save writes
 * through the controller, cancel reads the stored data again, and activity results that carry an
 * Intent are forwarded to the controller.
 */
package com.cynevia.darioandroid.fragments.settings.RealTimeAlerts;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.custom.DarioTextView;
import com.cynevia.darioandroid.fragments.base.EditableTabFragment;
import com.cynevia.darioandroid.fragments.goal.tresholds.ActivityActionsProvider;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;

public class RealTimeAlertsFragment extends EditableTabFragment implements ActivityActionsProvider {
    public static final String TAG = ScreenSwitchController.getFragmentTag(RealTimeAlertsFragment.class);

    private IHypoContactStaticDataController mHypoContactController;

    /**
     * Holds the last value given to toggleControlsEnabled; updateFragmentState and
     * resetEditableModeOnUpdateFragmentState both read it.
     */
    private boolean isEditing;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_real_time_alert, null);

        // The controller is created only here, so it stays null until createView has run.
        mHypoContactController = new HypoContactController((HypoContactView) mRootView.findViewById(R.id.hypo_contact_cell_new), Dario.getRes(), this);

        return mRootView;
    }


    @Override
    public void toggleControlsEnabled(boolean editing) {
        isEditing = editing;
        mHypoContactController.setEditMode(editing);
    }

    @Override
    public void editableSave() {
        mHypoContactController.saveData();
    }

    @Override
    public void onEditableCancel() {
        // Reading the stored data again replaces any unsaved edits in the cell before the base
        // class handles the cancel.
        mHypoContactController.readData();
        super.onEditableCancel();
    }

    @Override
    protected void updateFragmentState() {
        super.updateFragmentState();
        // While editing, the reload is skipped so a state update does not overwrite what the user
        // has typed.
        if (!isEditing) {
            mHypoContactController.readData();
        }
    }

    @Override
    protected boolean resetEditableModeOnUpdateFragmentState() {
        // Returns false while editing, so a state update keeps the screen in edit mode.
        return !isEditing;
    }


    @Override
    public void applyLocalization(DarioResources resources, ApplyLocalizationReason reason) {
        mHypoContactController.applyLocalization(resources);
        mContainerActivity.mHeader.setTitle(resources.getString("DarioMenuItemTitleRealTimeAlerts"));
        ((DarioTextView) mRootView.findViewById(R.id.real_time_hypo_contact_title)).setText(resources.getString("DPHypoContact"));
    }

    @Override
    public TabDarioActivity getTabActivity() {
        return mContainerActivity;
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Results with a null Intent never reach the controller.
        if (data != null) {
            mHypoContactController.handleActivityResult(reqCode, resultCode, data);
        }
    }

}
