/*
 * Login form field that reuses NameEditTextView with its own layout and gives callers direct
 * access to the focus listener and cursor position of the inner mEditText.
 */
package com.cynevia.darioandroid.fragments.registration;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.settings.profile.name.NameEditTextView;

public class LoginEditTextView extends NameEditTextView{

    public LoginEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_edit_field;
    }

    @Override
    public void setEditValueFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener) {
        // Attaches the listener to the inner edit text, so the callback receives that EditText and
        // not this compound view.
        mEditText.setOnFocusChangeListener(onFocusChangeListener);
    }

    public void setSelection(int index) {
        mEditText.setSelection(index);
    }
}
