/*
 * Sign-up name field that reuses NameEditTextView with its own layout and forwards hint, text
 * color and text watchers to the inner mEditText. Focus changes of the inner field are reported as
 * if they came from this compound view. This way a listener shared by several fields can tell them
 * apart by the view it receives.
 */
package com.cynevia.darioandroid.fragments.registration;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.settings.profile.name.NameEditTextView;

public class SignUpNameTextView extends NameEditTextView {

    public SignUpNameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sign_up_name_edit_field;
    }

    public void setHint(String hint) {
        mEditText.setHint(hint);
    }

    public void addTextChangedListener(TextWatcher contextWatcher) {
        mEditText.addTextChangedListener(contextWatcher);
    }

    public void setTextColor(int color) {
        mEditText.setTextColor(color);
    }

    @Override
    public void setOnFocusChangeListener(final OnFocusChangeListener onFocusChangeListener) {
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Passes this compound view instead of the inner EditText, so the callback can
                // compare it against the field references it holds.
                onFocusChangeListener.onFocusChange(SignUpNameTextView.this, hasFocus);
            }
        });
    }
}
