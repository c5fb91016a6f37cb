/*
 * Base for profile views with a display state and an edit state: subclasses build their UI in init
 * and react in the two mode callbacks, while setMode, setEditMode and refreshMode record the
 * current mode and invoke the matching callback.
 */
package com.cynevia.darioandroid.fragments.settings.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class EditProfileView extends FrameLayout {

    public enum Mode {
        DEFAULT,
        EDIT
    }

    protected abstract void init();

    protected EditProfileView.Mode mCurrentMode;


    public EditProfileView(Context context) {
        super(context);
        // init runs inside this constructor, before the subclass's own field initializers, so
        // fields a subclass assigns in init must not have initializers or they are overwritten.
        init();
    }

    public EditProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setMode(EditProfileView.Mode mode) {
        mCurrentMode = mode;

        switch (mode) {
            case EDIT: {
                onEditModeSelected();
                break;
            }
            case DEFAULT: {
                onDefaultModeSelected();
            }

        }
    }

    /**
     * Re-runs the callback for the stored mode; a mode must have been set first, since switching
     * on a null enum throws NullPointerException.
     */
    public void refreshMode() {
        setMode(mCurrentMode);
    }

    public void setEditMode(boolean editMode) {
        if(editMode) {
            mCurrentMode = Mode.EDIT;
            onEditModeSelected();
        }
        else {
            mCurrentMode = Mode.DEFAULT;
            onDefaultModeSelected();
        }
    }

    protected abstract void onDefaultModeSelected();

    protected abstract void onEditModeSelected();
}
