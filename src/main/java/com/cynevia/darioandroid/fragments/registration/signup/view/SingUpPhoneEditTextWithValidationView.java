/*
 * Phone variant of the sign-up field that inflates a phone layout and forwards a dialling prefix
 * to its edit text.
 */
package com.cynevia.darioandroid.fragments.registration.signup.view;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.views.phone.PhonePrefixEditText;

public class SingUpPhoneEditTextWithValidationView extends SingUpEditTextWithValidationView
{

    public SingUpPhoneEditTextWithValidationView(@NonNull Context context)
    {
        super(context);
    }

    public SingUpPhoneEditTextWithValidationView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Assumes the phone layout's edit text is a PhonePrefixEditText; any other type makes this
     * cast throw.
     */
    public void setPrefix(String prefix)
    {
        PhonePrefixEditText pEdit = (PhonePrefixEditText) mEditText;
        pEdit.setPrefix(prefix);
    }

    /**
     * Picked up by the parent constructor during inflation, which is why the layout swap needs no
     * other code.
     */
    @Override
    @LayoutRes
    protected int getLayoutId()
    {
        return R.layout.signin_edit_text_phone_box_layout;
    }

}
