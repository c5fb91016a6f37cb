/*
 * Screen for editing glucose thresholds and a weight goal. It drives a
 * DiabetesThresholdsController and a WeightGoalValueInputControl, which are loaded from and saved
 * to the database together. In edit mode both call back through ActionsProvider to open action
 * sheets from the container activity's popups controller. Each sheet stores a saveActionSheetTask
 * that the Done button runs; the activity's hide listener clears it. shouldResetData decides
 * whether updateFragmentState reloads from the database or keeps the values on screen for one
 * update.
 */
package com.cynevia.darioandroid.fragments.goal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynevia.darioandroid.BL.ValueObject3version.ValueObject;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.fragments.base.EditableTabFragment;
import com.cynevia.darioandroid.fragments.goal.tresholds.ActionsProvider;
import com.cynevia.darioandroid.fragments.goal.tresholds.DiabetesThresholdsController;
import com.cynevia.darioandroid.fragments.goal.tresholds.DiabetesThresholdsView;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.popups.BaseCustomPopup;
import com.cynevia.darioandroid.popups.actionSheets.BaseActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.ChooseActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.SingleRuleActionSheet;
import com.cynevia.darioandroid.popups.actionSheets.TwoRulesActionSheet;
import com.cynevia.darioandroid.popups.controller.PopupsController;
import com.cynevia.darioandroid.popups.controller.types.DarioActionSheet;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.WeightUtils;

import java.util.List;

public class SetMyGoalsFragment extends EditableTabFragment implements ActionsProvider {
    public static final String TAG = ScreenSwitchController.getFragmentTag(SetMyGoalsFragment.class);
    private DiabetesThresholdsView thresholdsView;
    private DiabetesThresholdsController controller;
    /**
     * Starts true so the first updateFragmentState loads data. False means the next update skips
     * the reload once and sets it back to true.
     */
    private boolean shouldResetData = true;
    private WeightGoalValueInputControl weightInputControl;
    /**
     * Save call of the action sheet currently shown, or null when no sheet is open or after the
     * sheet has hidden.
     */
    private Runnable saveActionSheetTask;
    private ChooseActionSheet chooseActionSheet;
    private TextView weightGoalTitleTextView;
    /**
     * Mirrors the last toggleControlsEnabled value so that onPostCloseMenu can reapply the
     * slide-menu lock after the menu closes.
     */
    private boolean isEditing;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_set_goals, null);
        thresholdsView = (DiabetesThresholdsView) mRootView.findViewById(R.id.set_goals_thresholds);
        controller = new DiabetesThresholdsController(thresholdsView, this);
        weightGoalTitleTextView = (TextView) mRootView.findViewById(R.id.weight_goal_title);
        weightInputControl = new WeightGoalValueInputControl(mRootView.findViewById(R.id.goal_weight_value_input_row));
        weightInputControl.setActionsProvider(this);
        // Dropping the task on hide keeps Done from saving a sheet that is no longer visible.
        mContainerActivity.setActionSheetHideListener(new PopupsController.ActionSheetHideListener() {
            @Override
            public void onHide() {
                saveActionSheetTask = null;
            }
        });
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated view must load fresh data, so the flag is restored here whatever onPause
        // set.
        shouldResetData = true;
        controller.clearReadTask();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a pause while this screen is the current tab keeps the edited values; any other
        // pause leaves the reload in place.
        if (TAG.equals(TabDarioActivity.getCurrentFragmentTag())) {
            shouldResetData = false;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void updateFragmentState() {
        super.updateFragmentState();
        mContainerActivity.mHeader.setTitle(getStringByKey("DPDiabetesProfileSetMyGoals"));
        // One-shot skip: after a kept pause the values on screen stay, and the flag is restored so
        // the update after that reloads.
        if (shouldResetData) {
            readData();
        } else {
            shouldResetData = true;
        }
    }

    @Override
    public void applyLocalization(DarioResources resources, ApplyLocalizationReason reason) {
        controller.applyLocalization(resources);
        weightGoalTitleTextView.setText(resources.getString("DPWeightGoal"));
        weightInputControl.applyLocalization(resources);

    }

    @Override
    public TabDarioActivity getTabActivity() {
        return mContainerActivity;
    }

    @Override
    protected boolean resetEditableModeOnUpdateFragmentState() {
        // Edit mode is reset in exactly the cases where the data reloads, so a kept session stays
        // in edit mode with its unsaved values.
        return shouldResetData;
    }

    @Override
    public void toggleControlsEnabled(boolean enabled) {
        isEditing = enabled;
        if (mContainerActivity != null && mContainerActivity.getBaseLayout() != null) {
            // The slide menu is blocked while editing so a swipe cannot open it over the editable
            // controls.
            mContainerActivity.getBaseLayout().setSlideAllowed(!isEditing);
        }
        thresholdsView.setEnabled(enabled);
        weightInputControl.setEnabled(enabled);
        // Any open sheet is closed whenever the mode changes, so no sheet stays open for controls
        // that are now disabled.
        mContainerActivity.hideActionSheet();
        if (enabled) {
            mContainerActivity.showWarningAlert(getStringByKey("DPICAlertTitle"), getStringByKey("DPCTresholdEditAlertMessage"), getStringByKey("IPCloseButtonTitle"));
        }
    }

    @Override
    public void onEditableCancel() {
        // Reloading from the database throws away unsaved edits before the base class leaves edit
        // mode.
        readData();
        super.onEditableCancel();
    }

    @Override
    public void onEditableDoneButtonPressed() {
        super.onEditableDoneButtonPressed();
        // Committing the open sheet sends its current value to its OnSaveListener, so a value
        // still being picked when Done is pressed is kept.
        if (saveActionSheetTask != null) {
            saveActionSheetTask.run();
        }
    }

    @Override
    public boolean isCanSave() {
        // The controller decides validity. An invalid set shows a warning alert and returns false.
        boolean canSave = controller.isDataValid();
        if (!canSave) {
            mContainerActivity.showWarningAlert(getStringByKey("DPICAlertTitle"), getStringByKey("DPCHypoWarningTresholdAlertMessage"), getStringByKey("IPCloseButtonTitle"));
        }
        return canSave;
    }

    @Override
    public void editableSave() {
        saveData();
    }

    @Override
    protected void onPostCloseMenu() {
        if (mContainerActivity != null && mContainerActivity.getBaseLayout() != null) {
            mContainerActivity.getBaseLayout().setSlideAllowed(!isEditing);
        }
    }

    private void showActionSheet(BaseActionSheet actionSheet, Object tag, BaseActionSheet.InitializeListener initListener) {
        mContainerActivity.showActionSheet(actionSheet, tag, initListener);
    }

    /**
     * The weight goal is written first, then the thresholds. Both use the current database
     * adapter.
     */
    private void saveData() {
        weightInputControl.saveData(getDBAdapter());
        controller.saveData();
    }

    private void readData() {
        weightInputControl.loadData(getDBAdapter());
        controller.readData();
    }

    @Override
    public boolean isHideable() {
        return true;
    }

    @Override
    public void showRangeActionSheet(final String title, final ValueObject upperValue, final ValueObject lowerValue, final TwoRulesActionSheet.OnSaveListener saveListener, View anchorView, Object tag) {
        TwoRulesActionSheet twoRulesActionSheet = (TwoRulesActionSheet) mContainerActivity.getPopupsController().getActionSheet(DarioActionSheet.TWO_RULES);
        showActionSheet(twoRulesActionSheet, tag, new BaseActionSheet.InitializeListener<TwoRulesActionSheet>() {
            @Override
            public void onReadyToInit(final TwoRulesActionSheet twoRulesActionSheet) {
                // The save task is assigned before the null check below, so it is set even when
                // init is skipped.
                saveActionSheetTask = new Runnable() {
                    @Override
                    public void run() {
                        twoRulesActionSheet.save();
                    }
                };
                if (lowerValue == null || upperValue == null) {
                    return;
                }
                // getClone results are passed rather than the caller's objects; the picked values
                // come back only through saveListener.
                twoRulesActionSheet.init(title, upperValue.getClone(), lowerValue.getClone());
                twoRulesActionSheet.setShowAndHideListener(new BaseActionSheet.ShowAndHideListener() {
                    @Override
                    public void onShown(int actionSheetId) {

                    }

                    @Override
                    public void onHidden(int actionSheetId) {

                    }
                });
                twoRulesActionSheet.setOnSaveListener(saveListener);
            }
        });
    }

    @Override
    public void showChooseActionSheet(final String title, final List<String> items, final int selectedItem, final ChooseActionSheet.OnSaveListener saveListener, View anchorView, Object tag) {
        // Kept in a field that the save Runnable reads when it runs, so the Runnable uses
        // whichever choose sheet was fetched last.
        chooseActionSheet = (ChooseActionSheet) mContainerActivity.getPopupsController().getActionSheet(DarioActionSheet.CHOOSE);
        showActionSheet(chooseActionSheet, tag, new BaseActionSheet.InitializeListener() {
            @Override
            public void onReadyToInit(BaseCustomPopup actionSheet) {
                saveActionSheetTask = new Runnable() {
                    @Override
                    public void run() {
                        chooseActionSheet.save();
                    }
                };
                chooseActionSheet.init(title, items, selectedItem);
                chooseActionSheet.setOnSaveListener(saveListener);
                chooseActionSheet.setShowAndHideListener(new BaseActionSheet.ShowAndHideListener() {
                    @Override
                    public void onShown(int actionSheetId) {

                    }

                    @Override
                    public void onHidden(int actionSheetId) {

                    }
                });
                // No selection listener is set; only saveListener receives the chosen item.
                chooseActionSheet.setOnSelectedListener(null);
            }
        });
    }

    @Override
    public void showSingleRuleActionSheet(final String title, final ValueObject initialValue, final SingleRuleActionSheet.OnSaveListener saveListener, Object tag) {
        // Without a value nothing is shown, and any earlier saveActionSheetTask is left as it was.
        if (initialValue == null) {
            return;
        }
        final SingleRuleActionSheet singleRuleActionSheet = (SingleRuleActionSheet) mContainerActivity.getPopupsController().getActionSheet(DarioActionSheet.SINGLE_RULE);
        // The ruler step depends on the unit flag set by weightInputControl.loadData, so loading
        // must come first. The step is passed twice and then as its reciprocal; for example a step
        // of 10 gives 0.1.
        int step = WeightUtils.getWeightRulerStep(weightInputControl.isSystemUnitCi());
        // Unlike the other sheets, this one is initialised before it is shown, and no
        // InitializeListener is passed.
        singleRuleActionSheet.init(title, initialValue.getClone(), step, step, 1F / step, false);
        saveActionSheetTask = new Runnable() {
            @Override
            public void run() {
                singleRuleActionSheet.save();
            }
        };
        singleRuleActionSheet.setOnSaveListener(saveListener);
        showActionSheet(singleRuleActionSheet, tag, null);
    }
}
