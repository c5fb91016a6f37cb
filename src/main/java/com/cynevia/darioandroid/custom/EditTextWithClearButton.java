/*
 * Inflates a layout holding a FontEditText and a clear button into this frame. The button empties
 * the text, and a text watcher shows the button only while text is present. Subclasses may
 * override getLayoutId to supply another layout, which must contain both ids. The public accessors
 * forward to the inner edit text.
 */
package com.cynevia.darioandroid.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.cynevia.darioandroid.R;

public class EditTextWithClearButton extends FrameLayout {

    private View mClearButton;
    private FontEditText mEditText;

    public EditTextWithClearButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FontEditText getEditText() {
        return mEditText;
    }

    private void init() {
        inflate(getContext(), getLayoutId(), this);
        // In the layout editor preview, setup stops after inflation, so both fields stay null and
        // the forwarding methods cannot be used there.
        if (isInEditMode()) {
            // fix preview
            return;
        }
        mEditText = (FontEditText) findViewById(R.id.edit_text_with_clear_button_edit);
        mClearButton = findViewById(R.id.clear_text_btn);

        mClearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setText("");
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing through the button also passes through here and hides it. INVISIBLE
                // keeps the button's space in the layout.
                mClearButton.setVisibility((s.length() > 0) ? VISIBLE : INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own fields are
     * initialised.
     */
    protected int getLayoutId() {
        return R.layout.edit_text_with_clear_button;
    }

    public void addTextChangedListener(TextWatcher textWatcher) {
        mEditText.addTextChangedListener(textWatcher);
    }

    public void setText(String s) {
        mEditText.setText(s);
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public void setInputType(int type) {
        mEditText.setInputType(type);
    }

}
