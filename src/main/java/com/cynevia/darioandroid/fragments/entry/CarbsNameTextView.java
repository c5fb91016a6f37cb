/*
 * Reuses NameEditTextView's behaviour for the carbs name field, changing only the layout resource
 * it returns from getLayoutId.
 */
package com.cynevia.darioandroid.fragments.entry;

import android.content.Context;
import android.util.AttributeSet;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.settings.profile.name.NameEditTextView;

public class CarbsNameTextView extends NameEditTextView {
    public CarbsNameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    @Override
    protected int getLayoutId() {
        return R.layout.carbs_name_edit_field;
    }

}
