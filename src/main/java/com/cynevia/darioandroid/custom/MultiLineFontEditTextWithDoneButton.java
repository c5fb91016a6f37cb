/*
 * An editable font text field whose keyboard keeps its editor action, such as Done, even though
 * the field can hold several lines.
 */
package com.cynevia.darioandroid.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public class MultiLineFontEditTextWithDoneButton extends FontEditText {

    public MultiLineFontEditTextWithDoneButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MultiLineFontEditTextWithDoneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // Multi-line fields normally get IME_FLAG_NO_ENTER_ACTION, which turns the enter key into
        // a newline. Removing it after super has filled outAttrs brings back the action key.
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return connection;
    }

}
