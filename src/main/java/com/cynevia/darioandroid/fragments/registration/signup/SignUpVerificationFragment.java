/*
 * Runs the verification-code step of sign-up. It shows the registered email and phone, takes a
 * typed code, and passes each code edit and resend request to an EventsHandler supplied from
 * outside. newInstance stores email and phone in the arguments, and onCreate reads them back.
 * onCreateView binds the views, wires the listeners, fills in the values and registers the
 * fragment as the handler's confirmation view. The handler then drives the screen through the
 * IEmailConfirmationView methods. setEventsHandler has to be called before onCreateView, or the
 * handler never receives the view. onDestroyView releases the views, runs the hide listener and
 * closes the handler.
 */
package com.cynevia.darioandroid.fragments.registration.signup;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.appsee.Appsee;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.email.EventsHandler;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.email.ILoginDataHolder;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.email.tool.IEmailConfirmationView;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.views.phone.SignInPhoneComponent;
import com.cynevia.darioandroid.fragments.registration.signup.tool.VerificationLoginDataHolder;
import com.cynevia.darioandroid.fragments.registration.signup.viewmodel.RegionInfo;
import com.cynevia.darioandroid.utils.DarioAnimationUtils;
import com.cynevia.darioandroid.utils.Validation;

import java.util.List;
import java.util.regex.Matcher;

import rx.functions.Action1;

public class SignUpVerificationFragment extends BaseSignUpFragment implements IEmailConfirmationView {
    public static final String TAG = "SignUpVerificationFragment";
    /**
     * Key under which newInstance stores the holder and onCreate reads it back.
     */
    private static final String ARG_DATA_HOLDER_KEY = "data_holder";
    @BindView(R.id.sing_up_verification_email_label)
    TextView emailLabelView;
    @BindView(R.id.sing_in_last_screen_email_address)
    TextView emailTextView;
    @BindView(R.id.sing_in_last_screen_phone_title_text)
    TextView phoneLabelView;
    @BindView(R.id.sing_up_verification_phone_input)
    SignInPhoneComponent phoneInputView;
    @BindView(R.id.sing_up_verification_phone_text)
    TextView phoneNumberTextView;
    @BindView(R.id.sing_in_last_screen_resend_code)
    TextView resendButton;
    @BindView(R.id.sing_in_last_screen_resend_by_sms_code_button)
    TextView resendBySmsButton;
    @BindView(R.id.sing_up_verification_title_text)
    TextView verificationCodeTitle;
    @BindView(R.id.sing_in_last_screen_verification_code_edit_text)
    EditText codeEditText;
    @BindView(R.id.email_confirmation_code_status)
    TextView codeStatusView;

    /**
     * Visible only when a phone number is known. applyLoginDataValues always sets this list and
     * the one below to opposite visibilities.
     */
    @BindViews({R.id.sing_up_verification_phone_text, R.id.sing_in_last_screen_phone_title_text})
    List<View> viewsToShowWhenThereIsAPhoneNumber;

    /**
     * Phone entry field, SMS resend button and their container, shown when no phone is known so
     * the user can type one in.
     */
    @BindViews({R.id.sing_up_verification_phone_input,
            R.id.sing_in_last_screen_resend_by_sms_code_button,
            R.id.sing_in_last_screen_login_phone_component_container})
    List<View> viewsToShowWhenThereIsNoPhoneNumber;

    private VerificationLoginDataHolder dataHolder;
    private Unbinder unbinder;
    /**
     * Runs once in onDestroyView if it was set.
     */
    private Runnable onHideListener;
    /**
     * May be null. Every use is null-checked, so without a handler, code edits and resend clicks
     * reach nothing.
     */
    private EventsHandler eventsHandler;
    /**
     * Kept for showCodeHint, which looks up a view that has no bound field.
     */
    private View rootView;

    public SignUpVerificationFragment() {
    }

    /**
     * Copies only the email and phone from the given holder into a parcelable
     * VerificationLoginDataHolder. Because it lives in the arguments, the values come back when
     * the fragment is recreated.
     */
    public static SignUpVerificationFragment newInstance(ILoginDataHolder dataHolder) {
        SignUpVerificationFragment fragment = new SignUpVerificationFragment();
        VerificationLoginDataHolder verificationDataHolder = new VerificationLoginDataHolder(
                dataHolder.getEmail(), dataHolder.getPhone());
        Bundle args = new Bundle();
        args.putParcelable(ARG_DATA_HOLDER_KEY, verificationDataHolder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments dataHolder stays null, and onCreateView dereferences it, so the
        // fragment expects to be built through newInstance.
        if (getArguments() != null) {
            dataHolder = getArguments().getParcelable(ARG_DATA_HOLDER_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sign_up_verification_fragment, container, false);
        // Binding must happen before any bound field is used below. The returned Unbinder is
        // released in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);

        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit hands the whole current text to the handler, which decides whether the
                // code matches.
                if (eventsHandler != null) {
                    eventsHandler.checkCode(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Shared by both the email resend button and the SMS resend button.
        final View.OnClickListener resendCLick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone field is visible only in the no-phone layout, so only then does the
                // typed number, with its prefix, replace the handler's phone.
                if (phoneInputView.getVisibility() == View.VISIBLE && eventsHandler != null) {
                    eventsHandler.setPhone(phoneInputView.getPhoneWithPrefix());
                }
                setCodeInvalidMessageShown(false);
                // Clearing the field fires onTextChanged, so the handler also checks an empty code
                // before the resend.
                codeEditText.setText("");
                if (eventsHandler != null) {
                    eventsHandler.resendCode();
                }
            }
        };

        initPhoneNumberInput();
        resendBySmsButton.setOnClickListener(resendCLick);
        resendButton.setOnClickListener(resendCLick);
        // The text is set once here; setCodeInvalidMessageShown only toggles its visibility.
        codeStatusView.setText(Dario.getRes().getString("LVErrorEmailConfirmationCodeIsNotEqualAlertViewMessage"));

        applyLoginDataValues(dataHolder.getEmail(), dataHolder.getPhone());

        // Registration happens only if setEventsHandler ran before the view was created.
        if (eventsHandler != null) {
            eventsHandler.setConfirmationView(this);
        }

        applyLocalization();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Flags the email, phone and title views, whose text includes the email, as sensitive for
        // Appsee.
        Appsee.markViewAsSensitive(emailTextView);
        Appsee.markViewAsSensitive(phoneInputView);
        Appsee.markViewAsSensitive(phoneNumberTextView);
        Appsee.markViewAsSensitive(verificationCodeTitle);
    }
    /**
     * Final so subclasses cannot skip this teardown. The bound views are cleared first, then the
     * hide listener runs and the handler is closed.
     */
    @Override
    public final void onDestroyView() {
        unbinder.unbind();
        if (onHideListener != null) {
            onHideListener.run();
        }
        if (eventsHandler != null) {
            eventsHandler.close();
        }
        super.onDestroyView();
    }

    /**
     * Only the part after the first space decides which layout is shown. For "+1 5551234", indexOf
     * gives 2, so the test uses "5551234". A string with no space gives -1 + 1 = 0 and is used
     * whole. "+1 " strips to "" and falls into the no-phone layout.
     */
    private void applyLoginDataValues(@NonNull String email, @Nullable String phone) {
        String phoneNumber;
        if (phone != null) {
            phoneNumber = phone.substring(phone.indexOf(" ") + 1);
        } else {
            phoneNumber = "";
        }
        Log.d(TAG, "applyLoginDataValues: " + phone);
        applyTopMessage(email);
        emailTextView.setText(email);
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneInputView.setPhone("");
            phoneNumberTextView.setText("");
            for (View view : viewsToShowWhenThereIsNoPhoneNumber) {
                view.setVisibility(View.VISIBLE);
            }

            for (View view : viewsToShowWhenThereIsAPhoneNumber) {
                view.setVisibility(View.GONE);
            }
        } else {
            // The full string, prefix included, is what gets displayed and placed in the input.
            phoneInputView.setPhone(phone);
            phoneNumberTextView.setText(phone);
            for (View view : viewsToShowWhenThereIsNoPhoneNumber) {
                view.setVisibility(View.GONE);
            }

            for (View view : viewsToShowWhenThereIsAPhoneNumber) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initPhoneNumberInput() {
        // On every phone change, validates the full number with its prefix against the currently
        // selected region's key.
        addToSafeSubscribtion(phoneInputView.notifyMeOnPhoneChange(), new Action1<String>() {
            @Override
            public void call(String phone) {
                RegionInfo regionInfo = phoneInputView.getRegionInfo();
                boolean isValid = Validation.isPhoneNumberValid(phoneInputView.getPhoneWithPrefix(),
                        regionInfo.getRegionKey());
                // An empty field is never marked as an error, while the SMS button's state follows
                // validity alone.
                phoneInputView.setError(!TextUtils.isEmpty(phone) && !isValid);
                resendBySmsButton.setEnabled(isValid);
            }
        });
    }

    @Override
    public void setEventsHandler(EventsHandler eventsHandler) {
        this.eventsHandler = eventsHandler;
    }

    @Override
    public void setOnHideListener(Runnable onHideListener) {
        log("setOnHideListener");
        this.onHideListener = onHideListener;
    }

    /**
     * The hint view has no bound field and is found through rootView, so this works only after
     * onCreateView has run.
     */
    @Override
    public void showCodeHint(String hintText) {
        Log.d(TAG, "showCodeHint: " + hintText);
        TextView view = (TextView) rootView.findViewById(R.id.email_confirmation_code_hint);
        view.setVisibility(View.VISIBLE);
        view.setText(hintText);
    }

    @Override
    public void setResendButtonEnabled(boolean enabled) {
        Log.d(TAG, "setResendButtonEnabled: " + enabled);
        resendButton.setEnabled(enabled);
    }

    @Override
    public void setCodeInvalidMessageShown(boolean shown) {
        Log.d(TAG, "setCodeInvalidMessageShown: " + shown);
        DarioAnimationUtils.changeViewVisibilityState(codeStatusView, shown, 150);
    }

    /**
     * Texts come from getDarioString by key, not from Android string resources.
     */
    private void applyLocalization() {
        emailLabelView.setText(getDarioString("SignUpEmailRegisteredLabel"));
        phoneLabelView.setText(getDarioString("SignUpPhoneRegisteredLabel"));
        phoneInputView.setHint(getDarioString("PNPhoneNumberTitle"));
        resendButton.setText(getDarioString("EmailConfirmationResendCodeButtonLabel"));
        resendBySmsButton.setText(getDarioString("EmailConfirmationResendCodeSMSButtonLabel"));
    }

    private void applyTopMessage(String email) {
        String consentConfirmationMessage = getDarioString("EmailConfirmationCodeMessage");

        // If the message is null, the title keeps whatever text it had.
        if (consentConfirmationMessage != null) {
            int placeholderIndex = consentConfirmationMessage.indexOf("%@");
            if (placeholderIndex >= 0) {
                // quoteReplacement keeps any "$" or "\" in the email from being read as a regex
                // group reference.
                String text = consentConfirmationMessage.replaceFirst("%@", Matcher.quoteReplacement(email));
                SpannableString spannableString = new SpannableString(text);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.dario_t7));
                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                int length = email.length();
                int endIndex = placeholderIndex + length;
                spannableString.setSpan(foregroundColorSpan, placeholderIndex, endIndex, 0);
                spannableString.setSpan(boldSpan, placeholderIndex, endIndex, 0);
                verificationCodeTitle.setText(spannableString);
            } else {
                // With no placeholder, the message is shown without the email and without styling.
                verificationCodeTitle.setText(consentConfirmationMessage);
            }
        }
    }
}
