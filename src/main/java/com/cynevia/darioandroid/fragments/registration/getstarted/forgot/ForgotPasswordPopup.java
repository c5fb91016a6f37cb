/*
 * Top popup that asks for an email address so a password reset can be sent. show fills the header,
 * message, label and button from localized strings, puts the given email in the field, wires the
 * button and then displays the popup. Tapping the button passes the field's text to the handler,
 * so setEventsHandler must be called before the user can tap.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.forgot;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.settings.profile.name.NameEditTextView;
import com.cynevia.darioandroid.popups.InfoTopPopup;
import com.cynevia.darioandroid.resource.DarioResources;

public class ForgotPasswordPopup extends InfoTopPopup {

    public interface ForgotPasswordEventsHandler {

        void handleResetPasswordButtonClick(String email);

    }

    private ForgotPasswordEventsHandler mEventsHandler;

    private NameEditTextView mEditText;

    public ForgotPasswordPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Looked up once here and reused by every show call.
        mEditText = (NameEditTextView) findViewById(R.id.forgot_password_email_edit_field);
    }

    public void setEventsHandler(ForgotPasswordEventsHandler handler) {
        mEventsHandler = handler;
    }

    public void show(DarioResources res, String emailText) {
        setHeader(res.getString("LVForgotPasswordButtonTitle"), res.getString("DarioAlertViewCloseButtonTitle"));
        setMessage(res.getString("LVCForgotPassMessage"));

        TextView label = (TextView) findViewById(R.id.forgot_password_email_label);
        label.setText(res.getString("LVEmailLabel"));
        mEditText.setText(emailText);

        TextView button = (TextView) findViewById(R.id.forgot_password_button_ok);
        button.setText(res.getString("LVCForgotPassButtonTitle"));
        // The listener is replaced on each show call, so it never fires twice.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the field's text at tap time, which may differ from the email passed to
                // show.
                mEventsHandler.handleResetPasswordButtonClick(mEditText.getText());
            }
        });

        show();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.forgot_password_popup;
    }

}
