/*
 * An editor that keeps a fixed prefix at the start of its text. A text watcher restores the prefix
 * whenever an edit removes it, and selection changes that land inside the prefix are pushed to the
 * end. Until setPrefix is called, prefix is null and the editor behaves like a plain field.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login.views.phone;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.cynevia.darioandroid.custom.FontEditText;

public class PhonePrefixEditText extends FontEditText {
    private String prefix;

    public PhonePrefixEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhonePrefixEditText(Context context) {
        super(context);
        init();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Example: with prefix "+44 " (length 4), tapping at offset 2 gives selStart 2 < 4, so the
        // cursor jumps to the end of the text.
        if (prefix != null && selStart < prefix.length()) {
            updateSelection();
        }
    }

    private void init() {
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (prefix != null) {
                    // If any character of the prefix is deleted, the whole text is reset to the
                    // prefix alone and the typed digits are lost. The setText call re-enters this
                    // watcher, but the new text then starts with the prefix, so it does not loop.
                    if (!s.toString().startsWith(prefix)) {
                        setText(prefix);
                        updateSelection();
                    }
                }
            }
        });
    }

    /**
     * Only a different prefix resets the text; calling again with the same prefix leaves the typed
     * number in place.
     */
    public void setPrefix(String prefix) {
        if (this.prefix == null ||
                !this.prefix.equals(prefix)) {
            this.prefix = prefix;
            setText(prefix);
            updateSelection();

        }
    }

    private void updateSelection() {
        Editable etext = getText();
        Selection.setSelection(etext, etext.length());
    }
}
