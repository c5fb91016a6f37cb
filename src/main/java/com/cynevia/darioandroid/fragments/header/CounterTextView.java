/*
 * A text view that shows a number and hides itself when there is nothing to show.
 */
package com.cynevia.darioandroid.fragments.header;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public class CounterTextView extends AppCompatTextView {

    public CounterTextView(Context context) {
        super(context);
    }

    public CounterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CounterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Zero hides the view and clears the text, which updateVisibility then treats as empty; any
     * other value, including a negative one, is shown.
     */
    public void setCount(int count) {
        if (count == 0) {
            setVisibility(View.GONE);
            setText("");
        } else {
            setVisibility(View.VISIBLE);
            setText(String.valueOf(count));
        }
    }

    /**
     * Empty text always hides the view; non-empty text is shown only while the menu is open.
     */
    public void updateVisibility(boolean isMenuOpened) {
        // no messages
        if (TextUtils.isEmpty(getText())) {
            setVisibility(View.GONE);
        } else if (isMenuOpened) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }

    }

}
