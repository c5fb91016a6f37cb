/*
 * Name edit field variant used for the forgot-password email, with its own layout, an email
 * keyboard and a clear-button visibility check forced when it is built.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.forgot;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.settings.profile.name.NameEditTextView;

public class ForgotPasswordEditTextView extends NameEditTextView {

    public ForgotPasswordEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        checkClearButtonVisibilityForced();

        // The text class combined with the email variation asks for a keyboard suited to typing
        // addresses.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.forgot_password_edit_field;
    }

}
