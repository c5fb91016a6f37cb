/*
 * Text field with a clear button, inflated from an overridable layout. One internal TextWatcher
 * keeps the clear button shown only while there is text and forwards each callback to one optional
 * external watcher. The remaining methods pass settings straight to the inner EditText.
 */
package com.cynevia.darioandroid.fragments.settings.profile.name;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;

public class NameEditTextView extends FrameLayout {

    protected EditText mEditText;
    protected View mClearButton;
    private TextWatcher mTextWatcher;

    public NameEditTextView(Context context) {
        super(context);
        init();
    }

    public NameEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // getLayoutId is called from the constructor, so a subclass override runs before that
        // subclass's fields are initialized and must not depend on them; the layout must contain
        // edit_text and clear_text_btn.
        inflate(getContext(), getLayoutId(), this);

        mEditText = (EditText) findViewById(R.id.edit_text);
        mClearButton = findViewById(R.id.clear_text_btn);

        mClearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the watcher below, which hides the button and notifies the
                // external watcher.
                mEditText.setText("");
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(mTextWatcher!= null) {
                    mTextWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // isEnabled here is the frame's own state, not the state of the inner EditText
                // that setEditable changes.
                if (isEnabled()) {
                    mClearButton.setVisibility(s.length() > 0 ? VISIBLE : INVISIBLE);
                }
                if(mTextWatcher!= null) {
                    mTextWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(mTextWatcher!= null) {
                    mTextWatcher.afterTextChanged(s);
                }
            }
        });
    }

    public void setHintText(String hintText) {
        mEditText.setHint(hintText);
    }

    public void setText(String text) {
        mEditText.setText(text);
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public void setInputType(int inputType) {
        mEditText.setInputType(inputType);
    }

    public void setTransformationMethod(TransformationMethod transformationMethod) {
        mEditText.setTransformationMethod(transformationMethod);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        mEditText.setOnEditorActionListener(l);
    }

    /**
     * Replaces rather than adds: only the last watcher set receives callbacks, and null stops
     * forwarding.
     */
    public void setTextWatcher(TextWatcher textWatcher) { mTextWatcher = textWatcher;

    }

    /**
     * Updates the button from the current text regardless of enabled state, for cases where the
     * watcher skipped the update.
     */
    public void checkClearButtonVisibilityForced() {
        mClearButton.setVisibility(getText().length() > 0 ? VISIBLE : INVISIBLE);
    }

    public void moveCursorToTheEnd() {
        mEditText.setSelection(getText().length());
    }

    /**
     * Replaces every existing filter on the field with a single length limit; with a maximum of
     * 20, at most 20 characters are accepted.
     */
    public void setLengthLimit(int maximum) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maximum);
        mEditText.setFilters(FilterArray);
    }

    public void requestEditFieldFocus() {
        mEditText.requestFocus();
        // The cursor moves after focus is requested, so typing appends to the existing text.
        moveCursorToTheEnd();
    }

    public void setEditable(boolean editable) {
        mEditText.setEnabled(editable);
        // Hides the clear button whatever the flag is; re-enabling leaves it hidden until the text
        // changes or checkClearButtonVisibilityForced runs.
        mClearButton.setVisibility(GONE);
    }

    public void setEditValueFocusChangeListener(OnFocusChangeListener l){
        mEditText.setOnFocusChangeListener(l);
    }

    public boolean isEditValueHasFocus() {
        return mEditText.hasFocus();
    }

    protected int getLayoutId() {
        return R.layout.personal_profile_name_edit_field;
    }

    public EditText getEditText() {
        return mEditText;
    }

}
