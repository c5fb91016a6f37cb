/*
 * Adapts the name edit field into a phone-number input. Both constructors run the same setup,
 * which sets the phone input type, caps the length at the helper's maximum and loads a border
 * drawable that can be toggled on and off later.
 */
package com.cynevia.darioandroid.popups.phone;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.settings.profile.name.NameEditTextView;
import com.cynevia.darioandroid.utils.phone.UserPhoneCheckHelper;

public class SetPhoneEditTextView extends NameEditTextView {

    private Drawable mBackgroundDrawable;

    public SetPhoneEditTextView(Context context) {
        super(context);

        initialize();
    }

    public SetPhoneEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    private void initialize() {
        checkClearButtonVisibilityForced();
        setInputType(InputType.TYPE_CLASS_PHONE);
        setLengthLimit(UserPhoneCheckHelper.PHONE_NUMBER_MAX_LENGTH);
        // Loaded once, so toggling the border reuses the same drawable instead of reloading it.
        mBackgroundDrawable = getResources().getDrawable(R.drawable.set_phone_edit_text_border);
    }

    public void setBorderVisibilityState(boolean isVisible) {
        // Passing null clears the whole background, not only the border.
        setBackground(isVisible ? mBackgroundDrawable : null);
    }

    public void setTextSize(float size) {
        // The size is taken in raw pixels, not scaled units.
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.forgot_password_edit_field;
    }

}
