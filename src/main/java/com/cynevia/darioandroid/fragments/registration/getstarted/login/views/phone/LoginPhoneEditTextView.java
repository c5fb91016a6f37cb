/*
 * A login edit field whose inner editor comes from the phone layout and can be given a dial prefix
 * that cannot be removed.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login.views.phone;

import android.content.Context;
import android.util.AttributeSet;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.registration.LoginEditTextView;

public class LoginPhoneEditTextView extends LoginEditTextView {


    public LoginPhoneEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * The cast only holds if login_phone_edit_field inflates a PhonePrefixEditText as mEditText;
     * any other type throws ClassCastException.
     */
    public void setPrefix(String prefix) {
        ((PhonePrefixEditText) mEditText).setPrefix(prefix);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.login_phone_edit_field;
    }

}
