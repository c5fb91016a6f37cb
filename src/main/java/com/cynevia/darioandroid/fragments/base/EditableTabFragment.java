package com.cynevia.darioandroid.fragments.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.header.HeaderFragment.HeaderControl;

/**
 * Tab screen with an edit mode: the header shows an edit button; editing shows cancel and done.
 * Done saves only when {@link #isCanSave()} allows it; cancel and a state update leave edit mode.
 */
public abstract class EditableTabFragment extends BaseTabFragment {

    private boolean mIsEditing;

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void toggleControlsEnabled(boolean enabled);

    public abstract void editableSave();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    @Override
    protected void updateFragmentState() {
        super.updateFragmentState();
        if (resetEditableModeOnUpdateFragmentState()) {
            mIsEditing = false;
            toggleControlsEnabled(false);
        }
        showHeaderControls();
    }

    /**
     * @return true when a state update should leave edit mode and drop unsaved edits.
     */
    protected boolean resetEditableModeOnUpdateFragmentState() {
        return true;
    }

    public boolean isCanSave() {
        return true;
    }

    public boolean isEditing() {
        return mIsEditing;
    }

    public void onEditableEditButtonPressed() {
        setEditing(true);
    }

    public void onEditableDoneButtonPressed() {
        if (isCanSave()) {
            editableSave();
            setEditing(false);
        }
    }

    public void onEditableCancel() {
        setEditing(false);
    }

    private void setEditing(boolean editing) {
        mIsEditing = editing;
        toggleControlsEnabled(editing);
        showHeaderControls();
    }

    private void showHeaderControls() {
        if (mContainerActivity == null || mContainerActivity.mHeader == null) {
            return;
        }
        HeaderControl cancel = new HeaderControl(v -> onEditableCancel());
        HeaderControl action = mIsEditing ? new HeaderControl(v -> onEditableDoneButtonPressed())
                : new HeaderControl(v -> onEditableEditButtonPressed());
        mContainerActivity.mHeader.showControl(
                mIsEditing ? HeaderControlType.EDITING : HeaderControlType.EDIT, cancel, null, action);
    }
}
