/*
 * Top-aligned popup that asks for a phone number and reports the result through a
 * SetPhoneActionsHandler. show() must be called with a handler before any button is used, because
 * it wires the labels, text watcher, click and hide listeners and stores the handler the clicks
 * call. The popup keeps a SetPhoneState; changeState asks that state to call back into
 * setDefaultState, setEmptyState or setInvalidState, which set the border, detail message and Done
 * button together.
 */
package com.cynevia.darioandroid.popups.phone;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.popups.InfoDarioPopup;
import com.cynevia.darioandroid.popups.InfoTopPopup;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.Validation;
import com.cynevia.darioandroid.utils.phone.UserPhoneCheckHelper;

public class SetPhonePopup extends InfoTopPopup implements SetPhonePopupStateChangeHandler {

    private SetPhoneActionsHandler mActionsHandler;

    private TextView mDetailsTextView;
    private TextView mDoneButton;
    private SetPhoneEditTextView mEditText;

    /**
     * Starts as DEFAULT, so a later changeState(DEFAULT) does nothing until another state has been
     * entered.
     */
    private SetPhoneState mState = SetPhoneState.DEFAULT;

    public SetPhonePopup(Context context) {
        super(context);

        initialize();
    }

    private void initialize() {
        mEditText = (SetPhoneEditTextView) findViewById(R.id.set_phone_edit_text_view);
        mDetailsTextView = (TextView) findViewById(R.id.set_phone_details_message);
        mDoneButton = (TextView) findViewById(R.id.set_phone_button_done);
    }

    /**
     * The handler is told before the popup hides, so its callback runs while the popup is still
     * shown.
     */
    private void handleCloseButtonClick() {
        mActionsHandler.onCloseClick();
        hide();
    }

    private void handleDoneButtonClick() {
        String phoneNumber = mEditText.getText();

        // An empty field never reaches the handler; it shows the empty-number message and disables
        // Done until typing moves the state on.
        if (phoneNumber.isEmpty()) {
            changeState(SetPhoneState.EMPTY);
        } else {
            // The formatted number is written back into the field, and that same string is what
            // the handler receives.
            phoneNumber = UserPhoneCheckHelper.formatPhoneNumber(phoneNumber);
            mEditText.setText(phoneNumber);

            mActionsHandler.onPhoneSave(phoneNumber);
            hide();
        }
    }

    private void changeState(SetPhoneState phoneState) {
        // Skipping a repeat ties element updates to real transitions; for example, typing two
        // invalid characters in a row calls setInvalidState only once.
        if (mState == phoneState) {
            return;
        }

        mState = phoneState;
        mState.updatePopupElements(this);
    }

    private void applyEditTextWatcher() {
        mEditText.setTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so validity is rechecked against the full current text
                // rather than only the changed characters.
                boolean isValid = Validation.isPhoneNumberValid(s.toString());
                changeState(isValid ? SetPhoneState.DEFAULT : SetPhoneState.INVALID);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void applyTextLabels() {
        DarioResources res = Dario.getInstance().getDarioResources();

        setHeader(res.getString("PNPopupHeaderTitle"), res.getString("PNPopupCloseTitle"));
        setMessage(res.getString("PNPopupBodyMessage"));
        ((TextView) findViewById(R.id.set_phone_label)).setText(res.getString("PNPhoneNumberTitle"));
        mDoneButton.setText(res.getString("PNPopupDoneTitle"));

        mEditText.setText("");
    }

    public void show(SetPhoneActionsHandler actionsHandler) {
        mActionsHandler = actionsHandler;
        applyTextLabels();
        applyEditTextWatcher();

        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDoneButtonClick();
            }
        });
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCloseButtonClick();
            }
        });

        // Casts the context to Activity, so the popup must be created with an Activity context or
        // hiding throws ClassCastException.
        setPopupHideListener(new InfoDarioPopup.IPopupHideListener() {
            @Override
            public void onHide() {
                Activity activity = (Activity) SetPhonePopup.this.getContext();
                DarioUtils.hideKeyboardClearFocus(activity);
            }
        });

        // Applies DEFAULT's element setup only if an earlier show left the popup in another state.
        changeState(SetPhoneState.DEFAULT);
        super.show();
    }

    @Override
    public void setDefaultState() {
        // DEFAULT hides the border and message but keeps the message's space, since INVISIBLE
        // rather than GONE is used.
        mEditText.setBorderVisibilityState(false);

        mDetailsTextView.setVisibility(View.INVISIBLE);
        mDoneButton.setEnabled(true);
    }

    /**
     * EMPTY and INVALID differ only in the message key; both show the border and disable Done.
     */
    @Override
    public void setEmptyState() {
        mEditText.setBorderVisibilityState(true);

        mDetailsTextView.setText(DarioResources.getLocalizedString("PNSetPhoneDetailsMessage"));
        mDetailsTextView.setVisibility(View.VISIBLE);
        mDoneButton.setEnabled(false);
    }

    @Override
    public void setInvalidState() {
        mEditText.setBorderVisibilityState(true);

        mDetailsTextView.setText(DarioResources.getLocalizedString("PNInvalidPhoneDetailsMessage"));
        mDetailsTextView.setVisibility(View.VISIBLE);
        mDoneButton.setEnabled(false);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.set_phone_number_popup;
    }

}
