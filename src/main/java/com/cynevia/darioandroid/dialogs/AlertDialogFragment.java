/*
 * Builds a modal alert dialog whose layout, button captions and behaviour are chosen by an integer
 * id stored in its arguments bundle, along with a header, a message and optional button captions.
 * The newInstance factories pack these values. onCreateView reads them back, inflates a layout
 * into mView, wires the buttons through setupTwoButtons, and then fills in the header and message.
 * A button click reports OK or CANCEL to the listener held in resListener, or dismisses the dialog
 * itself when there is none. Fade-out variants post mAutoHideAlert to close after a delay, and
 * onStart dims the background and sizes the view to the screen width minus side margins.
 */
package com.cynevia.darioandroid.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynevia.darioandroid.DarioLocalizedActivity;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DisplayUtils;

import java.lang.reflect.Field;

@SuppressLint("ValidFragment")
public class AlertDialogFragment extends DialogFragment {
    /**
     * These values are matched in onCreateView's switch. Ids 8 and 100 share a case and build the
     * same dialog.
     */
    public static final int ONE_BUTTON_DIALOG_ID = 1;
    public static final int TWO_BUTTONS_DIALOG_ID = 2;
    public static final int NO_HEADER_FADE_OUT_DIALOG_ID = 3;
    public static final int FIRST_INSTALLATION_DIALOG_ID = 4;
    public static final int IMAGE_TEXT_DIALOG_ID = 5;
    public static final int RETRY_CANCEL_DIALOG_ID = 6;
    public static final int REVERSE_TWO_BUTTONS_DIALOG_ID = 7;
    public static final int CALCULATOR_MISSING_FIELDS_DIALOG_ID = 8;
    public static final int ONE_BUTTON_DIALOG_ID_NO_HEADER = 9;
    public static final int DATA_ENTRY_ACTIVITY_MISSING_FIELDS_DIALOG_ID = 100;
    public static final int MISSING_SETTINGS_DIALOG_ID = 110;
    public static final int MODIFY_PERSONAL_CONTACT_DIALOG_ID = 120;
    public static final int CANCEL_SMS_FOR_PERSONAL_CONTACT_DIALOG_ID = 130;
    public static final int EMERGENCY_PROMT_DIALOG_ID = 140;
    public static final int EMAIL_ARE_NOT_INSTALLED_DIALOG_ID = 150;
    public static final int DARIO3_TWO_BUTTONS_ONLY_HEADER_DIALOG_ID = 160;
    public static final int LOCALIZATION_UPDATE_ID = 170;
    public static final int DARIO3_MEDICATION_OTHER_DIALOG_ID = 180;
    public static final int SYNC_DIALOG_ID = 190;
    public static final int LEAVE_QDE_DIALOG_ID = 200;

    /**
     * Delay in milliseconds before the fade-out dialogs (ids 3 and 5) close themselves.
     */
    private static final int FADE_OUT_DIALOGS_TTL = 3000;
    /**
     * These four constants are keys into the arguments bundle, not captions.
     */
    private static final String OK = "ok";
    private static final String CANCEL = "cancel";
    private static final String HEADER = "header";
    private static final String MESSAGE = "message";

    /**
     * Set only by the one-argument constructor. When it is null, the standard OK and Cancel
     * listeners dismiss the dialog themselves.
     */
    IAlertDialogResultListener resListener;
    /**
     * Root of the inflated layout. Every view getter below searches it, so they only work after
     * onCreateView has assigned it.
     */
    private View mView;

    /**
     * Values go into the arguments bundle so they are kept when the fragment is recreated. The
     * listener is held only in the field, so a recreated instance has none. A null ok or cancel
     * means the cases that check it use a localized default caption.
     */
    public static AlertDialogFragment newInstance(final int id, final String header, final String message, final String ok, final String cancel, final IAlertDialogResultListener listener) {
        final AlertDialogFragment fragment = new AlertDialogFragment(listener);
        final Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString(HEADER, header);
        args.putString(MESSAGE, message);
        args.putString(OK, ok);
        args.putString(CANCEL, cancel);
        fragment.setArguments(args);
        return fragment;
    }

    public static AlertDialogFragment newInstance(final int id, final String header, final String message, final IAlertDialogResultListener listener) {
        return newInstance(id, header, message, null, null, listener);
    }

    public static AlertDialogFragment newInstance(final int id, final String header, final String message) {
        return newInstance(id, header, message, null);
    }

    /**
     * The framework re-creates fragments through this no-argument constructor, which leaves
     * resListener null.
     */
    public AlertDialogFragment() {
    }

    public AlertDialogFragment(IAlertDialogResultListener resListener) {
        this();
        this.resListener = resListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses STYLE_NORMAL with the platform Theme_Panel theme.
        int style = DialogFragment.STYLE_NORMAL, theme = android.R.style.Theme_Panel;
        setStyle(style, theme);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Uses reflection to set the support Fragment's private mChildFragmentManager field to
        // null after detach. If the field cannot be found or set, the exception is only printed.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Makes the dialog non-cancelable, so the back key and outside touches do not close it.
        // Only the buttons, the auto-hide task or calling code can close it.
        setCancelable(false);
        final Bundle args = getArguments();
        if (args == null) return null;

        // Requires the host activity to be a DarioLocalizedActivity. Its resources supply every
        // default caption and the strings compared below.
        @SuppressWarnings("ConstantConditions") final DarioResources res = ((DarioLocalizedActivity) getActivity()).getRes();

        final int id = args.getInt("id");
        String header = args.getString(HEADER);
        String msg = args.getString(MESSAGE);

        final String ok = args.getString(OK);
        final String cancel = args.getString(CANCEL);

        switch (id) {
            // Reuses the two-button layout, hiding the cancel button and the divider between the
            // buttons.
            case ONE_BUTTON_DIALOG_ID:
                mView = inflater.inflate(R.layout.dario3_alert_dialog_two_buttons_layout, null);
                setupOneButton(res.getString("AlertButtonOkTitle"));
                getButtonCancel().setVisibility(View.GONE);
                getButtonsDelimiterView().setVisibility(View.GONE);
                break;

            case TWO_BUTTONS_DIALOG_ID:
                // A caption passed by the caller overrides the localized default.
                final String localizedOk = ok == null ? res.getString("AlertButtonOkTitle") : ok;
                final String localizedCancel = cancel == null ? res.getString("LVDisclaimerAlertCancelButtonTitle") : cancel;
                mView = inflater.inflate(R.layout.dario3_alert_dialog_two_buttons_layout, null);
                setupTwoButtons(localizedOk, localizedCancel);
                break;

            // Returns early, so the shared header and HTML-message code at the end is skipped. The
            // message stays plain text, no buttons are shown, and the dialog closes after
            // FADE_OUT_DIALOGS_TTL.
            case NO_HEADER_FADE_OUT_DIALOG_ID:
                mView = inflater.inflate(R.layout.dario3_alert_dialog_two_buttons_layout, null);
                if (msg != null) getMessageView().setText(msg);
                getHeaderView().setVisibility(View.GONE);
                getButtonOk().setVisibility(View.GONE);
                getButtonCancel().setVisibility(View.GONE);
                mView.postDelayed(mAutoHideAlert, FADE_OUT_DIALOGS_TTL);
                return mView;
            case FIRST_INSTALLATION_DIALOG_ID:
                mView = inflater.inflate(R.layout.dario3_alert_dialog_two_buttons_layout, null);
                setupTwoButtons(res.getString("LVDisclaimerAlertConfirmButtonTitle"), res.getString("LVDisclaimerAlertCancelButtonTitle"));
                break;
            case IMAGE_TEXT_DIALOG_ID: {
                // The image layout is used only when the message equals one of two localized
                // texts. Any other message gets the text layout. Both paths return early with the
                // auto-hide already posted.
                if (msg.equals(res.getString("GMInsertedGlucometerPluggedIn"))) {
                    mView = inflater.inflate(R.layout.image_alert_dialog_layout, null);
                    ImageView icon = (ImageView) mView.findViewById(R.id.ivIcon);
                    icon.setImageResource(R.drawable.connect_dario);
                    FontTextView text = (FontTextView) mView.findViewById(R.id.ivText);
                    text.setText(msg);
                }
                else if (msg.equals(res.getString("GMInsertedStripPluggedIn"))) {
                    mView = inflater.inflate(R.layout.image_alert_dialog_layout, null);
                    ImageView icon = (ImageView) mView.findViewById(R.id.ivIcon);
                    icon.setImageResource(R.drawable.connect_dario);
                    FontTextView text = (FontTextView) mView.findViewById(R.id.ivText);
                    text.setText(msg);
                } else {
                    mView = inflater.inflate(R.layout.image_text_alert_dialog_layout, null);
                    if (msg != null) {
                        getMessageView().setText(msg);
                    }
                }
                mView.postDelayed(mAutoHideAlert, FADE_OUT_DIALOGS_TTL);
                return mView;
            }
            case RETRY_CANCEL_DIALOG_ID:
                mView = inflater.inflate(R.layout.dario3_alert_dialog_two_buttons_layout, null);
                setupTwoButtons(res.getString("NUWStep1ErrorWindowRetryButtonTitle"), res.getString("LVDisclaimerAlertCancelButtonTitle"));
                break;
            // The captions are swapped: the ok caption goes on the cancel view, and clicking it
            // still reports OK.
            case REVERSE_TWO_BUTTONS_DIALOG_ID: {
                mView = inflater.inflate(R.layout.dario3_alert_dialog_two_buttons_layout, null);
                final String localizedOk2 = ok == null ? res.getString("AlertButtonOkTitle") : ok;
                final String localizedCancel2 = cancel == null ? res.getString("LVDisclaimerAlertCancelButtonTitle") : cancel;
                setupTwoSwapedButtons(localizedOk2, localizedCancel2);
                break;
            }
            case CALCULATOR_MISSING_FIELDS_DIALOG_ID:
            case DATA_ENTRY_ACTIVITY_MISSING_FIELDS_DIALOG_ID:
                mView = inflater.inflate(R.layout.dario3_alert_dialog_two_buttons_layout, null);
                setupTwoButtons(res.getString("FillSettingsNotificationBtnOKText"), res.getString("FillSettingsNotificationBtnCancelText"));
                break;
            case ONE_BUTTON_DIALOG_ID_NO_HEADER:
                mView = inflater.inflate(R.layout.dario3_alert_dialog_two_buttons_layout, null);
                setupOneButton(res.getString("AlertButtonOkTitle"));
                getButtonCancel().setVisibility(View.GONE);
                getButtonsDelimiterView().setVisibility(View.GONE);
                getHeaderView().setVisibility(View.GONE);
                break;
            case MISSING_SETTINGS_DIALOG_ID:
                mView = inflater.inflate(R.layout.dario3_alert_dialog_two_buttons_layout, null);
                setupTwoButtons(res.getString("ICUnfilledSettingsAlertViewShowSettingsButton"), res.getString("FillSettingsNotificationBtnCancelText"));
                break;
            case MODIFY_PERSONAL_CONTACT_DIALOG_ID:
                mView = inflater.inflate(R.layout.dario3_alert_dialog_two_buttons_layout, null);
                setupTwoButtons(res.getString("MVDeleteHypoContactPersonModifyButton"), res.getString("MVDeleteHypoContactPersonDeleteButton"));
                break;
            case CANCEL_SMS_FOR_PERSONAL_CONTACT_DIALOG_ID:
                mView = inflater.inflate(R.layout.dario3_alert_dialog_two_buttons_layout, null);
                setupTwoButtons(res.getString("MVCancelMessageSendConfirmButton"), res.getString("MVCancelMessageSendCancelButton"));
                break;
            case EMERGENCY_PROMT_DIALOG_ID:
                mView = inflater.inflate(R.layout.dario3_alert_dialog_emergency_layout, null);
                setupTwoButtons(res.getString("LVEmergencyAlertConfirmButtonTitle"), res.getString("LVEmergencyAlertCancelButtonTitle"));
                break;
            case EMAIL_ARE_NOT_INSTALLED_DIALOG_ID:
                mView = inflater.inflate(R.layout.dario3_alert_dialog_two_buttons_layout, null);
                setupTwoButtons(res.getString("SettingsAboutNoEmailAppYesButtonTitle"), res.getString("SettingsAboutNoEmailAppNoButtonTitle"));
                break;
            case DARIO3_TWO_BUTTONS_ONLY_HEADER_DIALOG_ID:
                mView = inflater.inflate(R.layout.dario3_alert_dialog_two_buttons_only_header_layout, null);
                setupTwoButtons(res.getString("SettingsAboutSendLogsYesButtonTitle"), res.getString("SettingsAboutSendLogsNoButtonTitle"));
                break;

            case LOCALIZATION_UPDATE_ID: {
                mView = inflater.inflate(R.layout.dario3_alert_dialog_two_buttons_layout, null);
                final String okTitle = ok == null ? res.getString("ADLocalizationUpdateOKButtonTitle") : ok;
                final String cancelTitle = cancel == null ? res.getString("ADLocalizationUpdateLaterButtonTitle") : cancel;

                setupTwoSwapedButtons(okTitle, cancelTitle);
                break;
            }
            // In this layout R.id.message is an EditText. Pressing the keyboard's Done key reports
            // OK without dismissing the dialog, and getValue later reads the typed text.
            case DARIO3_MEDICATION_OTHER_DIALOG_ID: {
                mView = inflater.inflate(R.layout.dario3_alert_dialog_medication_other_layout, null);
                final EditText editText = (EditText) mView.findViewById(R.id.message);
                editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            if (resListener != null) {
                                resListener.onResult(AlertDialogFragment.this, IAlertDialogResultListener.OK);
                            }
                            return true;
                        }
                        return false;
                    }
                });
                // The posted runnable runs after this method has set the message at the end. The
                // caret therefore lands after that preset text, not at position zero.
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        editText.setSelection(editText.getText().length());
                    }
                });
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) mView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Forces the soft keyboard open so the user can type straight into the focused
                // field.
                if (imm != null)
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                // The single Close button reports OK through the standard listener.
                setupOneButton(res.getString("QDECloseTitle"));
            }
            break;
            case LEAVE_QDE_DIALOG_ID: {
                // Replaces any header and message passed by the caller with the localized
                // leave-warning texts.
                header = res.getString("QDEWarningTitle");
                msg = res.getString("QDEWarningMessage");
                mView = inflater.inflate(R.layout.dario3_alert_dialog_two_buttons_layout, null);
                setupTwoButtons(res.getString("SettingsAboutNoEmailAppYesButtonTitle"), res.getString("SettingsAboutNoEmailAppNoButtonTitle"));
            }
            break;
            case SYNC_DIALOG_ID:
                mView = inflater.inflate(R.layout.dario3_alert_dialog_two_buttons_layout, null);
                // The swapped setup puts the show-settings caption on button_cancel, which reports
                // OK. button_ok shows the ok caption and reports CANCEL.
                setupTwoSwapedButtons(res.getString("DarioTabControllerNeedToSyncAlertShowSettingsButton"),
                        res.getString("AlertButtonOkTitle"));
                break;
        }

        // The header is set as plain text. The message is parsed as HTML, and LinkMovementMethod
        // makes any links in it clickable.
        if (header != null) getHeaderView().setText(header);
        if (msg != null) {
            getMessageView().setMovementMethod(LinkMovementMethod.getInstance());
            getMessageView().setText(Html.fromHtml(msg));
        }
        return mView;
    }

    private void setupTwoButtons(final String localizedOk, final String localizedCancel) {
        setupTwoButtons(getButtonOk(), getButtonCancel(), localizedOk, localizedCancel);
    }

    /**
     * Passes the views in reverse order, so the view that reports OK is button_cancel and the one
     * that reports CANCEL is button_ok.
     */
    private void setupTwoSwapedButtons(final String localizedOk, final String localizedCancel) {
        setupTwoButtons(getButtonCancel(), getButtonOk(), localizedOk, localizedCancel);
    }

    /**
     * With cancel null, button_cancel keeps its layout text and gets no listener. The callers hide
     * it.
     */
    private void setupOneButton(final String text) {
        setupTwoButtons(getButtonOk(), null, text, null);
    }

    /**
     * Either view may be null. A null view is skipped, so one-button setups leave the second view
     * untouched.
     */
    private void setupTwoButtons(final TextView ok, final TextView cancel, final String localizedOk, final String localizedCancel) {
        if (ok != null) {
            ok.setText(localizedOk);
            ok.setOnClickListener(createStandardOkListener());
        }
        if (cancel != null) {
            cancel.setText(localizedCancel);
            cancel.setOnClickListener(createStandardCancelListener());
        }
    }

    private View.OnClickListener createStandardOkListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // When a listener exists it is responsible for dismissing. This listener only
                // closes the dialog when no listener is set, and any exception from dismiss is
                // printed.
                if (resListener != null) {
                    resListener.onResult(AlertDialogFragment.this, IAlertDialogResultListener.OK);
                } else {
                    try {
                        AlertDialogFragment.this.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    private View.OnClickListener createStandardCancelListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // If the listener returns normally, the dialog stays open for it to handle. If the
                // listener throws, the exception is printed and the code falls through to dismiss.
                if (resListener != null) {
                    try {
                        resListener.onResult(AlertDialogFragment.this, IAlertDialogResultListener.CANCEL);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                AlertDialogFragment.this.dismiss();
            }
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes any pending auto-hide so it does not run after the view is gone.
        mView.removeCallbacks(mAutoHideAlert);
    }

    private final Runnable mAutoHideAlert = new Runnable() {
        @Override
        public void run() {
            // Allows state loss because the delayed runnable can fire after the activity has saved
            // its state.
            AlertDialogFragment.this.dismissAllowingStateLoss();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        addDimBehind();
    }

    /**
     * Dims the window behind the dialog to half opacity. It then sets the content width to the
     * screen width minus a side margin on each side; for example, 1080 px with 48 px margins gives
     * 1080 − 48 − 48 = 984 px.
     */
    private void addDimBehind() {
        final Window mWindow = getDialog().getWindow();
        WindowManager.LayoutParams lpW = mWindow.getAttributes();
        lpW.dimAmount = 0.5f;
        lpW.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        mWindow.setAttributes(lpW);

        final DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        final int screenWidth = metrics.widthPixels;

        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = (int) getResources().getDimension(R.dimen.content_side_padding);
        lp.rightMargin = lp.leftMargin = margin;
        lp.width = screenWidth - lp.leftMargin - lp.rightMargin;

        mView.setLayoutParams(lp);
    }

    private TextView getButtonOk() {
        final TextView b = (TextView) mView.findViewById(R.id.button_ok);
        // Every lookup registers the DisplayUtils text-resize listener again, with arguments 13
        // and 15.
        DisplayUtils.setTextResizeListener(b, 13, 15);
        return b;
    }

    private TextView getButtonCancel() {
        return (TextView) mView.findViewById(R.id.button_cancel);
    }

    private TextView getHeaderView() {
        return (TextView) mView.findViewById(R.id.header);
    }

    private TextView getMessageView() {
        return (TextView) mView.findViewById(R.id.message);
    }

    private View getButtonsDelimiterView() {
        return mView.findViewById(R.id.buttons_delimiter);
    }

    /**
     * Requires R.id.message to be an EditText, as it is in the medication-other layout.
     */
    public String getValue() {
        EditText editText = (EditText) mView.findViewById(R.id.message);
        return editText.getText().toString();
    }
}
