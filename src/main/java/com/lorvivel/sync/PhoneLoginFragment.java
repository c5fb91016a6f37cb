/*
 * Collects a phone number and either creates an account or logs in by phone, depending on the
 * presenter's mode. The approve layout, the keyboard's done action and the account-failure path in
 * handleIntent all lead into onReset. onReset validates the field, switches the screen to loading,
 * and either starts the intent built by createPhoneIntent or calls sendPhoneNumber. handleIntent
 * reacts to an authentication failure by showing the error, or, for a phone login whose error does
 * not mention "exists", by trying again through onReset. Other links open a mail composer to
 * support and the terms page.
 */
package com.lorvivel.sync;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvivel.dashboard.fragment.login.BaseLoginFragment;
import com.lorvivel.dashboard.view.CircleImageView;
import com.lorvivel.standalonesdk.R;

public final class PhoneLoginFragment
        extends BaseLoginFragment {
    /**
     * Despite its name, this field is set to phone input and holds the phone number.
     */
    protected EditText emailEditText;
    protected ProgressBar progressBar;
    protected TextInputLayout emailLayout;

    /**
     * Only a done action on a field whose IME option is done submits. onViewCreated sets done only
     * in LoginPhone mode, so in other modes the key does nothing here.
     */
    protected TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE &&
                    v.getImeOptions() == EditorInfo.IME_ACTION_DONE) {
                onReset();
                return true;
            }
            return false;
        }
    };

    private View approveLayout;
    private TextView mainButton;
    private View termsView;

    /**
     * @return an inflated view that is used to get the details from the user
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.lorvivel_sdk_custom_light_material_theme);
        // clone the inflater using the ContextThemeWrapper
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        // The layout is inflated with no parent, so its root layout params are not resolved
        // against a container.
        View view = localInflater.inflate(R.layout.lorvivel_sdk_authentication_fragment, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emailLayout = (TextInputLayout) view.findViewById(R.id.authentication_fragment_email_edit_text_lyt);
        emailEditText = (EditText) view.findViewById(R.id.authentication_fragment_email_edit_text);
        progressBar = (ProgressBar) view.findViewById(R.id.authentication_fragment_loading);
        approveLayout = view.findViewById(R.id.approve_layout);
        mainButton = (TextView) view.findViewById(R.id.authentication_main_button);
        termsView = view.findViewById(R.id.login_terms_of_condition);
        View helpView = view.findViewById(R.id.login_help);
        // The help link opens a mail composer to support. If no app handles mailto, the exception
        // is swallowed and the tap does nothing.
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallTracer.trace();
                PhoneLoginFragment.this.getActivity();
                PhoneLoginFragment.this.getScreenName();
                CallTracer.getInstance();
                Context context = PhoneLoginFragment.this.getContext();
                // mail to support
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setType("text/plain");
                intent.setData(Uri.parse("mailto:support@app.example"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no mail app available to handle the link
                }
            }
        });
        approveLayout.setOnClickListener(new ApproveClickListener(this));
        termsView.setOnClickListener(new TermsClickListener(this));

        // CreateAccount mode and any mode other than LoginPhone use next. Every mode except
        // CreateAccount also gets the phone hint.
        if (loginPresenter != null) {
            loginPresenter.isModeSupported(loginPresenter.getMode());
            if (loginPresenter.getMode() == Mode.CreateAccount) {
                emailEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            } else {
                emailEditText.setImeOptions(loginPresenter.getMode() == Mode.LoginPhone
                        ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT);
                emailLayout.setHint(getResources().getString(R.string.lorvivel_sdk_phone));
            }
            CallTracer.trace();
            this.getActivity();
            this.getScreenName();
        }

        // loadAppIcon reads loginPresenter and getView without null checks.
        loadAppIcon();
        emailEditText.setOnEditorActionListener(editorActionListener);
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears an error shown earlier.
                emailLayout.setError(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        emailEditText.setInputType(InputType.TYPE_CLASS_PHONE);

        // A non-empty phone number in the arguments fills the field, and null or empty values are
        // ignored.
        Bundle arg = getArguments();
        if (arg != null) {
            String phoneNumber = arg.getString("com.lorvivel.android.EXTRA_PHONE_NUMBER", null);
            if (!TextUtils.isEmpty(phoneNumber)) {
                emailEditText.setText(phoneNumber);
            }
        }

        // This is the starting label. Once setLoading(false) runs, the label becomes the "create
        // my Lorvivel" string.
        mainButton.setText(getString(R.string.lorvivel_sdk_get_activation_code));

    }


    @Override
    public boolean canProceed() {
        // This always returns false.
        CallTracer.trace();
        getActivity();
        return false;
    }


    @Override
    public void handleIntent(Intent intent) {
        String errorMessage = intent.getStringExtra("com.lorvivel.android.EXTRA_HUMAN_ERROR");

        // Only the authentication-failed action is handled, and any other intent is ignored.
        // getAction must be non-null.
        if (intent.getAction().equalsIgnoreCase("com.lorvivel.android.ACTION_AUTHENTICATION_FAILED")) {
            // Phone login failed without an "exists" error: switch to create account mode
            if (loginPresenter.getMode() == Mode.LoginPhone) {
                // The test is case-sensitive. A null or empty error therefore takes the retry
                // path, and so does "Exists". "already exists" falls through to show the error.
                if (TextUtils.isEmpty(errorMessage) || !errorMessage.contains("exists")) {
                    loginPresenter.isModeSupported(Mode.CreateAccount);
                    CallTracer.trace();
                    getActivity();
                    onReset();
                    return;
                }
            }
            super.handleIntent(intent);
            // An empty error message is replaced by the generic authentication-failed text.
            emailLayout.setError(TextUtils.isEmpty(errorMessage) ? getResources().getString(R.string.lorvivel_sdk_authentication_failed) : errorMessage);
            CallTracer.trace();
            getActivity();
            Mode mode = Mode.LoginPhone;
            loginPresenter.isModeSupported(mode);
        }
    }


    @Override
    public void setLoading(boolean loading) {
        // Inputs are disabled and the spinner is shown while loading. The button label is blanked
        // to spaces and put back afterwards.
        emailLayout.setEnabled(!loading);
        termsView.setEnabled(!loading);

        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        approveLayout.setEnabled(!loading);
        mainButton.setText(loading ? "    " : getString(R.string.lorvivel_sdk_create_my_lorvivel));
    }


    @Override
    public void onReset() {
        // Without a presenter, a tap does nothing at all.
        if (loginPresenter == null) return;
        Mode mode = loginPresenter.getMode();
        KeyboardUtils.hideKeyboard(emailEditText);
        String email = emailEditText.getEditableText().toString();
        Context context = getContext();
        boolean valid;
        // Only an empty field is rejected. Any other text, even text that is not a number, passes.
        if (TextUtils.isEmpty(emailEditText.getText().toString())) {
            emailLayout.setError(context.getResources().getString(R.string.lorvivel_sdk_error_msg_invalidate_phone_number));
            valid = false;
        } else {
            valid = true;
        }
        if (valid) {
            if (mode == Mode.CreateAccount) {
                CallTracer.trace();
                getActivity();
                getScreenName();
                CallTracer.trace();
                getActivity();
                Intent i = createPhoneIntent(emailEditText.getEditableText().toString());
                // A null intent from createPhoneIntent stops the submission before the loading
                // state is entered.
                if (i == null) return;

                setLoading(true);
                this.getActivity().startService(i);
            } else if (mode == Mode.LoginPhone) {
                if (TextUtils.isEmpty(email)) {
                    emailLayout.setError(getResources().getString(R.string.lorvivel_sdk_error_msg_invalidate_phone_number));
                    CallTracer.trace();
                    getActivity();
                    return;
                }
                setLoading(true);
                final String phone = email;
                CallTracer.trace();
                getActivity();
                getScreenName();
                CallTracer.trace();
                getActivity();
                sendPhoneNumber(phone);

            }
            // This also runs in modes that send nothing, clearing the error without starting a
            // request.
            emailLayout.setError("");
        } else {
            CallTracer.trace();
            getActivity();
        }
    }

    /**
     * An empty field gives null rather than an empty string.
     */
    public String getEmail() {
        if (!TextUtils.isEmpty(emailEditText.getText().toString())) {
            return emailEditText.getText().toString();
        }
        return null;
    }


    @Override
    public void loadAppIcon() {
        final CircleImageView appIcon = (CircleImageView) getView().findViewById(R.id.app_icon);
        // The icon URL comes from the presenter's authorized app, so the presenter must be set.
        String imageUrl = loginPresenter.getAuthorizedApp().mImageUrl;
        DeviceNetworkUtils.loadImage(appIcon, imageUrl);
    }
}
