/*
 * Phone-number row that uses a SetPhoneEditTextView as its editor, hides its separator, sets its
 * own text size and widens the click-area margin. changeValidState shows the editor's border only
 * when the value is invalid.
 */
package com.cynevia.darioandroid.fragments.settings.account.views;

import android.content.Context;
import android.util.AttributeSet;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.popups.phone.SetPhoneEditTextView;

public class AccountSettingsEditPhoneTextRow extends AccountSettingsEditTextRow<SetPhoneEditTextView> {

    public AccountSettingsEditPhoneTextRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after the superclass constructor, which has already created mEditTextView through
        // createEditTextView.
        initPhoneEditView();
    }

    public AccountSettingsEditPhoneTextRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPhoneEditView();
    }

    @Override
    protected SetPhoneEditTextView createEditTextView(Context context) {
        return new SetPhoneEditTextView(context);
    }

    @Override
    protected int getClickAreaMargin() {
        // Adds the side content padding to the base margin, so a wider strip on the right stays
        // outside the click overlay.
        return super.getClickAreaMargin() + getResources().getDimensionPixelSize(R.dimen.content_side_padding);
    }

    private void initPhoneEditView() {
        hideSeparator();
        mEditTextView.setTextSize(getResources().getDimension(R.dimen.dario_ts7));
    }

    public void changeValidState(boolean valid) {
        mEditTextView.setBorderVisibilityState(!valid);
    }
}
