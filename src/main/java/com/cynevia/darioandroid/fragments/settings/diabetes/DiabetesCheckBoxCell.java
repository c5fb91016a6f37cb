/*
 * Settings row that pairs a title with a checkbox. The state can be set and read as a boolean or
 * as an integer flag, and the box is enabled only in edit mode.
 */
package com.cynevia.darioandroid.fragments.settings.diabetes;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.utils.FlagPropertyUtils;

public class DiabetesCheckBoxCell extends FrameLayout {
    private CheckBox checkBox;
    private TextView titleView;
    /**
     * Null until the first setEditMode call, so that first call always applies the enabled state.
     */
    private Boolean mIsEditMode;


    public DiabetesCheckBoxCell(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.diabetes_check_box_cell, this);
        titleView = (TextView) findViewById(R.id.diabetes_cell_title);
        checkBox = (CheckBox) findViewById(R.id.diabetes_cell_check_box);
    }


    public void setEditMode(boolean editMode) {
        // Skips setEnabled when the mode has not changed.
        if (mIsEditMode == null || mIsEditMode != editMode) {
            mIsEditMode = editMode;
            checkBox.setEnabled(mIsEditMode);
        }
    }


    public void setTitle(CharSequence text) {
        titleView.setText(text);
    }

    public void setCheckBoxListener(CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
    }


    public void setValue(boolean isValue) {
        // Setting a different state notifies the listener given to setCheckBoxListener, as
        // CheckBox does for any change of state.
        checkBox.setChecked(isValue);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setValue(Integer value) {
        // Only 1 checks the box; null, 0 or any other number unchecks it.
        setValue(value != null && value == 1);
    }

    public int getValue() {
        return FlagPropertyUtils.boolToInt(isChecked());
    }

}
