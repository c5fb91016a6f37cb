/*
 * A FrameLayout row that inflates a title and a SugarProfileEditTextView. It forwards text, hint,
 * input type, focus and text-watcher calls to that field. Both constructors run init, so the views
 * exist once construction ends.
 */
package com.cynevia.darioandroid.fragments.reminders.edit;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;

public class SugarProfileEditRow extends FrameLayout {

    private TextView mInfo;
    private SugarProfileEditTextView mValue;

    public SugarProfileEditRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SugarProfileEditRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The row is inflated without a parent and then added as the only child of this frame.
        View sugarProfileEditRow = inflate(getContext(), R.layout.edit_sugar_profile_edit_text_row_layout3, null);
        mValue = (SugarProfileEditTextView) sugarProfileEditRow.findViewById(R.id.value);
        mInfo = (TextView) sugarProfileEditRow.findViewById(R.id.info_title);
        // The title is left-aligned in code, whatever gravity the layout resource gives it.
        mInfo.setGravity(Gravity.LEFT);
        addView(sugarProfileEditRow);
    }

    public void setValue(String value) {
        mValue.setText(value);
    }

    public String getValue() {
        return mValue.getText();
    }

    public void setInfo(String info) {
        mInfo.setText(info);
    }

    /**
     * Hands the watcher to the field's setTextWatcher.
     */
    public void addTextChangedListener(TextWatcher textWatcher) {
        mValue.setTextWatcher(textWatcher);
    }

    public void setHint(String hint) {
        mValue.setHintText(hint);
    }

    public void setInputType(int inputType) {
        mValue.setInputType(inputType);
    }

    public void setValueFocusChangeListener(OnFocusChangeListener valueFocusChangeListener) {
        mValue.setOnFocusChangeListener(valueFocusChangeListener);
    }

    public void clearValueFocus() {
        mValue.clearFocus();
    }
}
