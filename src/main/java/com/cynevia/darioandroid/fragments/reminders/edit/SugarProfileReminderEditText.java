/*
 * An EditTextWithClearButton that keeps its parent's behavior but supplies the
 * edit_text_with_clear_button_reminder_text layout through getLayoutId.
 */
package com.cynevia.darioandroid.fragments.reminders.edit;

import android.content.Context;
import android.util.AttributeSet;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.EditTextWithClearButton;

public class SugarProfileReminderEditText extends EditTextWithClearButton {
    public SugarProfileReminderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.edit_text_with_clear_button_reminder_text;
    }
}
