/*
 * Popup in which the user types the emailed confirmation code. show() fills in the message with
 * the email colored and bold, resets the status text and raises the keyboard after a delay. Every
 * text change, resend tap and close tap is sent to the EventsHandler, which answers through
 * setCodeInvalidMessageShown, setResendButtonEnabled, showCodeHint and hide. Until
 * setEventsHandler is called, taps and edits do nothing.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login.email;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.popups.InfoDarioPopup;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;
import com.cynevia.darioandroid.utils.DarioUtils;

public class EmailConfirmationPopup extends InfoDarioPopup {

    /**
     * Null until setEventsHandler; each listener checks it before calling.
     */
    private EventsHandler mEventsHandler;

    private EditText mCodeEditText;
    private TextView mEmailMessageView;
    private TextView mResendButton;
    private TextView mCodeStatusView;
    private TextView mCodeHintView;

    /**
     * Views are looked up after the superclass constructor, which must already have made mContent.
     */
    public EmailConfirmationPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.email_confirmation_popup;
    }

    /**
     * Header and content setup are left empty because initViews wires the views.
     */
    @Override
    protected void initHeader() {
        // do nothing
    }

    @Override
    protected void initContent() {
        // do nothing
    }

    @Override
    protected void init() {
        super.init();
        // The cast requires the content container to sit in a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContentContainer.getLayoutParams();
        params.gravity = Gravity.NO_GRAVITY;

        // Side padding is the screen content padding minus the popup's own side margin, e.g. 24
        // minus 8 gives 16; the int cast drops any fraction, and the bottom reuses the side value.
        int screenPadding = (int) (getResources().getDimension(R.dimen.content_side_padding) - getResources().getDimension(R.dimen.email_confirmation_popup_side_margin));
        mContentContainer.setPadding(screenPadding, getResources().getDimensionPixelSize(R.dimen.email_confirmation_popup_screen_top_padding), screenPadding, screenPadding);
    }

    private void initViews() {
        mEmailMessageView = mContent.findViewById(R.id.email_confirmation_message);
        mResendButton = mContent.findViewById(R.id.email_code_resend_button);
        mCodeStatusView = mContent.findViewById(R.id.email_confirmation_code_status);
        mCodeHintView = mContent.findViewById(R.id.email_confirmation_code_hint);
        mContent.findViewById(R.id.email_confirmation_close_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEventsHandler != null) {
                    mEventsHandler.close();
                }
            }
        });
        mResendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field fires the text watcher, so the handler receives an empty code
                // before resendCode.
                setCodeInvalidMessageShown(false);
                mCodeEditText.setText("");
                if (mEventsHandler != null) {
                    mEventsHandler.resendCode();
                }
            }
        });

        mCodeEditText = mContent.findViewById(R.id.email_confirmation_edit_code);
        // Every change sends the whole current text, not just the new characters.
        mCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mEventsHandler != null) {
                    mEventsHandler.checkCode(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void show(DarioResources resources, String email) {
        String emailMessage = resources.getString("EmailConfirmationCodeMessage");
        if (emailMessage != null) {
            int index = emailMessage.indexOf("%@");
            if (index >= 0) {
                emailMessage = emailMessage.replaceFirst("%@", email);
                SpannableString span = new SpannableString(emailMessage);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.dario_t7));
                StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
                int end = email.length() + index;
                span.setSpan(colorSpan, index, end, 0);
                span.setSpan(styleSpan, index, end, 0);
                mEmailMessageView.setText(span);
            } else {
                mEmailMessageView.setText(emailMessage);
            }
        }
        mResendButton.setText(resources.getString("EmailConfirmationResendCodeButtonLabel"));
        // The invalid-code text is set now but kept invisible until the handler shows it.
        mCodeStatusView.setVisibility(INVISIBLE);
        mCodeStatusView.setText(resources.getString("LVErrorEmailConfirmationCodeIsNotEqualAlertViewMessage"));

        show();
        mCodeEditText.requestFocus();
        // The keyboard is requested after 500 ms and only if the popup is still visible; any
        // failure is ignored.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isVisible()) {
                    try {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mCodeEditText, 0);
                    } catch (Exception ignored) {
                    }
                }
            }
        }, 500);
    }

    /**
     * Emptying the field also fires the text watcher with empty text.
     */
    @Override
    public void hide() {
        super.hide();
        mCodeEditText.setText("");
        DarioUtils.hideKeyboard(mCodeEditText.getContext(),mCodeEditText);
    }

    public void setResendButtonEnabled(boolean enabled) {
        mResendButton.setEnabled(enabled);
    }

    public void setCodeInvalidMessageShown(boolean shown) {
        // Visibility changes are animated over 150 ms.
        DarioAnimationUtils.changeViewVisibilityState(mCodeStatusView, shown, 150);
    }

    /**
     * An empty or null code removes the hint from the layout rather than leaving a blank line.
     */
    public void showCodeHint(String code) {
        if (TextUtils.isEmpty(code)) {
            mCodeHintView.setText("");
            mCodeHintView.setVisibility(GONE);
        } else {
            mCodeHintView.setText(code);
            mCodeHintView.setVisibility(VISIBLE);
        }
    }

    public void setEventsHandler(EventsHandler eventsHandler) {
        mEventsHandler = eventsHandler;
    }
}
