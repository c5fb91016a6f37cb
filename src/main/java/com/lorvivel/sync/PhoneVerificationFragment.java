/*
 * Collects the SMS code that confirms a phone number and sends it, with the confirmation token
 * from the arguments, to CommandService as command 5. The code can be typed and sent with the
 * keyboard's done action, sent with the approve button, or taken from an incoming SMS that the
 * registered receiver recognises; all three go through submitVerificationCode. The resend link
 * starts command 1 with the phone number, then steps its text through sending, sent and back to
 * resend over two 2-second delays. handleIntent ends loading and, on an authentication failure,
 * marks the code as invalid. While loading, both the link and the button are disabled.
 */
package com.lorvivel.sync;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.telephony.SmsMessage;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lorvivel.android.service.CommandService;
import com.lorvivel.dashboard.fragment.login.BaseLoginFragment;
import com.lorvivel.dashboard.view.widget.RobotoMediumTextView;
import com.lorvivel.standalonesdk.R;

public final class PhoneVerificationFragment extends BaseLoginFragment {
    private View loadingView;
    private Button approveButton;
    EditText codeInput;
    /**
     * Shared by the approve button, which only gets it when a login presenter exists.
     */
    View.OnClickListener approveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            submitVerificationCode();
        }
    };
    TextSwitcher linkSwitcher;

    TextInputLayout codeLayout;

    /**
     * Read from the arguments and sent with every code submission; it stays null if the argument
     * is absent.
     */
    public String confirmationToken;
    String phoneNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(getActivity(), R.style.lorvivel_sdk_custom_light_material_theme);
        return inflater.cloneInContext(themeWrapper)
                .inflate(R.layout.lorvivel_sdk_phone_verification_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingView = view.findViewById(R.id.phone_verification_fragment_loading_true);

        linkSwitcher = (TextSwitcher) view.findViewById(R.id.switcher_link);
        linkSwitcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.lorvivel_sdk_fade_in_long));
        linkSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.lorvivel_sdk_fade_out_long));

        // Makes the views the switcher alternates between: centred 14sp blue medium text with 10px
        // padding on each side.
        linkSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                RobotoMediumTextView textView = new RobotoMediumTextView(getActivity());
                textView.setTextColor(getActivity().getResources().getColor(R.color.lorvivel_sdk_blue_btn));
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(10, 10, 10, 10);
                textView.setTextSize(14);


                return textView;
            }
        });

        // setCurrentText changes the text without the fade, so the first text appears at once;
        // later setText calls animate.
        linkSwitcher.setCurrentText(getString(R.string.lorvivel_sdk_phone_verification_fragment_why_we_need_your_phone_number));

        approveButton = (Button) view.findViewById(R.id.phone_verification_fragment_phone_details_approve_btn);
        codeInput = (EditText) view.findViewById(R.id.phone_verification_code);

        // Null if absent; both the masked display below and the resend command use it.
        phoneNumber = getArguments().getString("com.lorvivel.android.EXTRA_PHONE_NUMBER", null);
        // The button, resend link, done key and slide-in are wired only when a presenter exists;
        // without one, a code can still arrive through the SMS receiver.
        if (loginPresenter != null) {
            final Mode mode = loginPresenter.getMode();
            setLoading(false);
            loginPresenter.isModeSupported(mode);

            Interpolator intp = new AccelerateDecelerateInterpolator();
            RelativeLayout container = (RelativeLayout) getView().findViewById(R.id.authentication_container);
            // Slides the container from KeyboardUtils' slide distance back to 0 over 400 ms.
            ObjectAnimator oa = ObjectAnimator.ofFloat(container, "translationX", KeyboardUtils.getSlideDistance(getActivity()), 0);
            oa.setDuration(400);
            oa.setInterpolator(intp);
            oa.start();

            approveButton.setOnClickListener(approveClickListener);

            linkSwitcher.setText(getString(R.string.lorvivel_sdk_phone_code_confirmation_resend));

            linkSwitcher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CallTracer.trace(); getActivity();

                    // Command 1 with the phone number asks the service to send a new code; the
                    // input is cleared so an old code is not resubmitted.
                    Intent intent = new Intent(getActivity(), CommandService.class);
                    intent.putExtra("com.lorvivel.android.EXTRA_PHONE_NUMBER", phoneNumber);
                    intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 1);
                    getActivity().startService(intent);

                    codeInput.setText("");
                    linkSwitcher.setText(getString(R.string.lorvivel_sdk_phone_code_sending));

                    // The link then reads sending, changes to sent after 2 s and back to resend
                    // after 4 s, when loading is also turned off.
                    scheduleResendReset();
                }
            });

            codeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the done action submits; returning true consumes it, and other actions
                    // fall through to the default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        submitVerificationCode();
                        return true;
                    }

                    return false;
                }
            });

            codeInput.setText("");
        }

        if (getArguments() != null) {
            confirmationToken = getArguments().getString("com.lorvivel.android.EXTRA_PHONE_CONFIRMATION_TOKEN");
        }

        loadAppIcon();

        codeLayout = (TextInputLayout) view.findViewById(R.id.phone_verification_layout);

        TextView verificationText = (TextView) view.findViewById(R.id.verification_text);
        // Built as HTML so the visible digits are bold: the first string, "*****" plus the last
        // four characters of the number, then the second string. Example: "5551234567" shows
        // "*****4567"; an empty number shows only the asterisks.
        String verificationMsg = "";
        verificationMsg += getString(R.string.lorvivel_sdk_phone_sent1);
        verificationMsg += " <b>*****";
        // Mask phone number

        String numbers = TextUtils.isEmpty(phoneNumber) ? "" : phoneNumber.substring(phoneNumber.length() - 4, phoneNumber.length());
        verificationMsg += numbers;
        verificationMsg += "</b>. ";
        verificationMsg += getString(R.string.lorvivel_sdk_phone_sent2);
        verificationText.setText(Html.fromHtml(verificationMsg));

        // Calls isModeSupported with SDKChangePhone, then goes back to the previous screen to edit
        // the number.
        getView().findViewById(R.id.change_phone_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallTracer.trace(); getActivity();

                loginPresenter.isModeSupported(Mode.SDKChangePhone);
                getActivity().onBackPressed();
            }
        });

        // The receiver is registered only on KitKat or later, where Telephony.Sms.Intents exists,
        // and only with RECEIVE_SMS granted; otherwise the code has to be typed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
            getActivity().registerReceiver(smsReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
        }
    }

    @Override
    public void onDestroy() {
        // Unregistration repeats only the permission check, so below KitKat the receiver was never
        // registered and the exception thrown here is swallowed.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
            try {
                getActivity().unregisterReceiver(smsReceiver);
            }
            catch (Exception ignored) {}
        }

        super.onDestroy();
    }

    @Override
    public void setLoading(boolean loading) {
        // While loading, the loading view shows, the resend link and approve button are disabled,
        // and the button's text is blanked.
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        linkSwitcher.setEnabled(!loading);
        approveButton.setEnabled(!loading);
        approveButton.setText(loading ? "" : getString(R.string.lorvivel_sdk_create_account));
    }

    @Override
    public boolean canProceed() {
        CallTracer.trace(); getActivity();

        return false;
    }

    @Override
    public void handleIntent(Intent intent) {
        // Any intent ends loading; only an authentication failure sets the invalid-code error,
        // leaving the typed code in place to correct.
        setLoading(false);
        if (intent.getAction().equalsIgnoreCase("com.lorvivel.android.ACTION_AUTHENTICATION_FAILED")) {
            codeLayout.setError(getString(R.string.lorvivel_sdk_error_invalidate_phone_verification_code));

            CallTracer.trace(); getActivity();
        }
    }

    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // One SmsMessage comes back per PDU, so a long message arrives in several parts.
                SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                // The parts in the broadcast are joined into one body, written to the input and submitted once.
                StringBuilder body = new StringBuilder();
                for (SmsMessage message : messages) {
                    if (message.getMessageBody() != null) {
                        body.append(message.getMessageBody());
                    }
                }
                String currentSMS = body.toString();
                // Only bodies containing "lorvivel", in any case, are used, and every non-digit
                // is stripped. Example: "Lorvivel code: 12-34" gives "1234". Any other message
                // is ignored and leaves the typed code as it is.
                if (currentSMS.length() > 0 && currentSMS.toLowerCase().contains("lorvivel")){
                    currentSMS = currentSMS.replaceAll("[^0-9]+", "");
                }
                else{
                    // not a sms sent from lorvivel
                    return;
                }
                // A receiver registered this way runs on the main thread by default, so it can
                // write to the input directly.
                codeInput.setText(currentSMS);
                //auto send code
                CallTracer.trace(); getActivity();

                submitVerificationCode();
            }
        }
    };

    /**
     * Each delayed step checks that the fragment is still attached before touching views; the
     * first step also needs a non-null activity.
     */
    private void scheduleResendReset() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    linkSwitcher.setText(getString(R.string.lorvivel_sdk_phone_code_code_sent));

                    if (!isAdded()) {
                        return;
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }

                            linkSwitcher.setText(getString(R.string.lorvivel_sdk_phone_code_confirmation_resend));
                            setLoading(false);
                        }
                    }, 2000);
                }
            }
        }, 2000);
    }

    private void submitVerificationCode() {
        // Clears any earlier error before validating.
        codeLayout.setError("");

        final String code = codeInput.getText().toString();
        // An empty code or a missing network each sets an error and returns without showing
        // loading or starting the service.
        if (TextUtils.isEmpty(code)) {

            CallTracer.trace(); getActivity();
            codeLayout.setError(getString(R.string.lorvivel_sdk_phone_code_missing));
            return;
        }

        if (!DeviceNetworkUtils.isNetworkAvailable(getActivity())) {

            CallTracer.trace(); getActivity();
            codeLayout.setError(getString(R.string.lorvivel_sdk_no_network));
            return;
        }

        KeyboardUtils.hideKeyboard(codeInput);
        codeInput.clearFocus();

        setLoading(true);

        // Loading stays on after this until handleIntent or the resend cycle turns it off.
        Intent intent = new Intent(getActivity(), CommandService.class);
        intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 5);
        intent.putExtra("com.lorvivel.android.EXTRA_PHONE_CONFIRMATION_TOKEN", confirmationToken);
        intent.putExtra("com.lorvivel.android.EXTRA_REQUEST_CODE", code);
        getActivity().startService(intent);

        CallTracer.trace(); getActivity();
        CallTracer.trace(); getActivity();
    }
}
