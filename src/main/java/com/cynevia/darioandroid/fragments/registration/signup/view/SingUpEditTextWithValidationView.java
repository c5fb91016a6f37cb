/*
 * Compound sign-up field: a horizontal bordered row whose inflated layout holds a TextInputLayout
 * with a FontEditText and a hidden clear button. The attribute constructor reads input type and
 * password-toggle attributes, then inflates getLayoutId() into itself; onFinishInflate then finds
 * the inner views and applies those values. The remaining methods forward hint, text and error
 * state to those inner views, and notifyMeOnTextChange exposes debounced edits.
 */
package com.cynevia.darioandroid.fragments.registration.signup.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.FontEditText;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class SingUpEditTextWithValidationView extends LinearLayout
{
    private TextInputLayout mInputLayout;
    protected FontEditText mEditText;
    private ImageButton mImage;

    private int inputType = InputType.TYPE_CLASS_TEXT;
    private boolean togglePassword;

    /**
     * Only the attribute constructor sets orientation and background, reads attributes and
     * inflates the inner layout.
     */
    public SingUpEditTextWithValidationView(@NonNull Context context)
    {
        super(context);
    }

    public SingUpEditTextWithValidationView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.text_box_border_black);

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SingUpEditTextWithValidationView);
        try
        {
            // Looping over getIndexCount visits only attributes actually set in XML, so the field
            // defaults stay when an attribute is absent.
            for (int i = 0, count = ta.getIndexCount(); i < count; ++i)
            {
                int index = ta.getIndex(i);
                switch (index)
                {
                    case R.styleable.SingUpEditTextWithValidationView_input_type:
                        inputType = ta.getInt(index, 0);
                        break;
                    case R.styleable.SingUpEditTextWithValidationView_togglePassword:
                        togglePassword = ta.getBoolean(index, false);
                        break;
                }
            }
        }
        finally
        {
            ta.recycle();
        }
        // getLayoutId is called from this constructor, so a subclass override runs before the
        // subclass's own fields are initialised.
        inflate(context, getLayoutId(), this);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Assumes the inflated layout's root is a TextInputLayout and is the first child.
        mInputLayout = (TextInputLayout) getChildAt(0);
        mInputLayout.setPasswordVisibilityToggleEnabled(togglePassword);
        mEditText = (FontEditText) mInputLayout.getEditText();
        // OR-ing keeps the text class: a password variation 0x80 becomes 0x81, and 0 becomes plain
        // text.
        mEditText.setInputType(inputType | InputType.TYPE_CLASS_TEXT);

        mImage = (ImageButton) findViewById(R.id.clear_text_btn_new);

        mImage.setVisibility(GONE);
    }

    /**
     * Valid only after onFinishInflate has set mEditText; RxTextView emits the current text on
     * subscribe.
     */
    public Observable<CharSequence> notifyMeOnTextChange()
    {
        // Debounce passes a value only after 400 ms without further edits, and observeOn brings it
        // back to the main thread for UI updates.
        return RxTextView.textChanges(mEditText)
                .doOnNext(new Action1<CharSequence>()
                {
                    @Override
                    public void call(CharSequence s)
                    {

                    }
                })
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void setError(String text)
    {
        mInputLayout.setError(text);
    }

    public void setErrorEnabled(boolean value)
    {
        mInputLayout.setErrorEnabled(value);
    }

    public boolean isErrorEnabled()
    {
        return mInputLayout.isErrorEnabled();
    }

    public void setHint(String hintText)
    {
        mEditText.setHint(hintText);
    }

    public void setText(String text)
    {
        mEditText.setText(text);
    }

    public String getText()
    {
        return mEditText.getText().toString();
    }

    @LayoutRes
    protected int getLayoutId()
    {
        return R.layout.signin_edit_text_box_layout;
    }
}
