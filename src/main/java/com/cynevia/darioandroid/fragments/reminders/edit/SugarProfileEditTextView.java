/*
 * A NameEditTextView that keeps its parent's behavior but supplies the sugar_profile_edit_field
 * layout through getLayoutId.
 */
package com.cynevia.darioandroid.fragments.reminders.edit;

import android.content.Context;
import android.util.AttributeSet;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.settings.profile.name.NameEditTextView;

public class SugarProfileEditTextView extends NameEditTextView {
    public SugarProfileEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sugar_profile_edit_field;
    }
}
