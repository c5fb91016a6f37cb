/*
 * Generic row that places an editable text view in the value slot of AccountSettingsItemRow; each
 * subclass picks the view type through createEditTextView. While building the value view it also
 * adds a transparent overlay that covers the row except for a right-hand strip. setOnClickListener
 * attaches the listener to that overlay as well as to the row itself.
 */
package com.cynevia.darioandroid.fragments.settings.account.views;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.settings.profile.name.NameEditTextView;

public abstract class AccountSettingsEditTextRow<T extends NameEditTextView> extends AccountSettingsItemRow {
    protected T mEditTextView;
    private View mClickAreaView;

    public AccountSettingsEditTextRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountSettingsEditTextRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View initValueContentView(Context context) {
        // Called from the superclass constructor, so subclass fields are not yet initialized;
        // createEditTextView and getClickAreaMargin must not rely on them.
        mEditTextView = createEditTextView(context);

        // The overlay is added to this FrameLayout after the inflated content, so it sits on top
        // and receives touches first. Its right margin leaves the clear-button area uncovered.
        mClickAreaView = new View(context);
        final FrameLayout.LayoutParams clickAreaLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        clickAreaLayoutParams.rightMargin = getClickAreaMargin();
        addView(mClickAreaView, clickAreaLayoutParams);

        return mEditTextView;
    }

    protected abstract T createEditTextView(Context context);

    protected int getClickAreaMargin() {
        // The default strip width is the clear-button size; subclasses can add to it.
        return getResources().getDimensionPixelSize(R.dimen.personal_profile_clear_btn_size);
    }

    @Override
    public String getValue() {
        return mEditTextView.getText();
    }

    public void setValueText(String text) {
        mEditTextView.setText(text);
    }

    public void setInputType(int inputType) {
        mEditTextView.setInputType(inputType);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Setting a listener makes the overlay clickable, so taps over the editor area go to this
        // listener instead of the editor.
        mClickAreaView.setOnClickListener(onClickListener);
        super.setOnClickListener(onClickListener);
    }

    public void setValueTextWatcher(TextWatcher textWatcher) {
        mEditTextView.setTextWatcher(textWatcher);
    }
}
