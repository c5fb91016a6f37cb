/*
 * Builds a popup for emailing a logbook report: the recipients, a reporting interval, a subject
 * and a file format. The constructor inflates a hidden container and calls initViews, which
 * inflates the form, finds its views and fills the spinners and localized texts. It then wires the
 * close, add-contact and send buttons. The two spinners keep shared state, the selected time range
 * and format key, which share() reads when the send button is pressed. share() validates the
 * recipients and the network, shows a progress dialog and sends a JSON request through
 * DarioHttpApi. The popup hides and shows a success alert only when the server reports success.
 */
package com.cynevia.darioandroid.popups;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.communication.DarioHandler;
import com.cynevia.darioandroid.communication.DarioHttpApi;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.custom.EditTextWithClearButton;
import com.cynevia.darioandroid.custom.spinner.DarioSpinner;
import com.cynevia.darioandroid.dialogs.DelayedProgressDialog;
import com.cynevia.darioandroid.fragments.logbook.tools.OnItemSelectListener;
import com.cynevia.darioandroid.popups.eventBusEvents.ShareLogListEvent;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.DisplayUtils;
import com.cynevia.darioandroid.utils.NetworkUtils;
import com.cynevia.darioandroid.utils.Validation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShareLoglistPopup extends InfoDarioPopup {
    /**
     * Callback given to the activity's contact picker; success is false when no usable email was
     * picked, and the field is then left unchanged.
     */
    public interface OnContactPick {
        void OnPick(String email, boolean success);
    }

    private TabDarioActivity mActivity;
    private DarioResources mRes;
    private DarioHttpApi mApi;
    /* Localized */
    private String mErrorTitleString;

    /* Views */
    private TextView mHeaderText;

    private TextView mLabelTo;
    private TextView mLabelInclude;
    private TextView mLabelSubject;
    private TextView mLabelFormat;
    private TextView mCloseButton;
    private DarioSpinner mSpinnerInterval;
    private DarioSpinner mSpinnerFormat;
    private TextView mShareButton;
    private ShareRecipientsEditTextView mRecipientEditText;
    private ImageView mAddRecepient;
    private EditTextWithClearButton mSubject;

    /* Format keys matching the format spinner items, and the selected one */
    private List<String> formatKeys;
    /**
     * Default key used until the format spinner reports a selection; share() reads the spinner
     * again before sending.
     */
    private String mCheckedFormat = "PDF";
    /**
     * Range sent with the request, replaced each time the interval spinner changes; it starts at
     * the 7-day range that matches the spinner's default item.
     */
    private TimeRangeInMilliseconds timeRangeInMillisecondsToReport;


    public ShareLoglistPopup(Context context){
        super(context);
        // The cast requires the popup to be created from a TabDarioActivity; any other Context
        // throws ClassCastException here.
        mActivity = (TabDarioActivity)getContext();
        mRes = Dario.getInstance().getDarioResources();
        mApi = new DarioHttpApi(Dario.getInstance());
        LayoutInflater inflater = LayoutInflater.from(context);
        mBasePopupLayout = (LinearLayout)
                inflater.inflate(R.layout.info_popup_dario3_layout_container, this, true);
        mContentContainer = (LinearLayout) mBasePopupLayout.findViewById(R.id.popup_content_container3);
        // The popup starts hidden and is presumably shown later by the InfoDarioPopup base class.
        mBasePopupLayout.setVisibility(View.GONE);
        initViews(inflater, false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The resize listeners are attached on every layout pass, so they run again after each
        // relayout, not only the first.
        DisplayUtils.setTextResizeListener(getContext(), mLabelInclude, 1);
        DisplayUtils.setTextResizeListener(getContext(), mLabelSubject, 1);
        DisplayUtils.setTextResizeListener(getContext(), mLabelFormat, 1);
    }

    public void findViews(){
        mHeaderText = (TextView) mContentContainer.findViewById(R.id.share_loglist_header_text);
        mCloseButton = (TextView) mContentContainer.findViewById(R.id.share_loglist_close_button);

        mSpinnerInterval = (DarioSpinner) mContentContainer.findViewById(R.id.share_loglist_text_interval);

        mShareButton = (TextView) mContentContainer.findViewById(R.id.share_loglist_send);

        mRecipientEditText = (ShareRecipientsEditTextView) mContentContainer.findViewById(R.id.share_loglist_to_address);
        mAddRecepient = (ImageView) mContentContainer.findViewById(R.id.share_loglist_to_add_button);
        mSubject = (EditTextWithClearButton) mContentContainer.findViewById(R.id.share_loglist_subject);
        // A color of 0 is fully transparent, so only the wrapper's background shows behind the
        // subject text.
        mSubject.getEditText().setBackgroundColor(0);
        mSpinnerFormat = (DarioSpinner) mContentContainer.findViewById(R.id.share_loglist_format);
        mLabelTo = (TextView) mContentContainer.findViewById(R.id.share_loglist_text_to);
        mLabelInclude = (TextView) mContentContainer.findViewById(R.id.share_loglist_text_period);
        mLabelSubject = (TextView) mContentContainer.findViewById(R.id.share_loglist_text_subject);
        mLabelFormat = (TextView) mContentContainer.findViewById(R.id.share_loglist_text_format);
    }

    public void initLocalization(){
        mShareButton.setText(mRes.getString("ShareSendButtonTitle"));
        mCloseButton.setText(mRes.getString("ContactUsCloseButtonTitle"));

        /* Setting subject placeholder (localized) */
        String name = mActivity.getFirstAndLastUserNamesFromDB();
        if(name != null && !name.isEmpty()){
            mSubject.setText(name + " " + mRes.getString("ShareLogbookSubject"));
        }

        // The hint uses the same string that share() and the contact callback compare against, so
        // a field whose text equals the hint counts as having no recipients.
        mRecipientEditText.setHintText(mRes.getString("ShareLogbookTo"));
        mHeaderText.setText(mRes.getString("ShareLogbookTitle"));
        mLabelTo.setText(mRes.getString("ShareLogbookTo"));
        mLabelInclude.setText(mRes.getString("ShareLogbookInclude"));
        mLabelSubject.setText(mRes.getString("ShareLogbookSubjectLabel"));
        mLabelFormat.setText(mRes.getString("ShareLogbookFormat"));
    }

    public void initViews(LayoutInflater inflater, boolean isFirstTimeInit){
        // Without the activity or resources nothing is inflated or wired, and the popup stays an
        // empty container.
        if(mActivity == null || mRes == null){
            return;
        }
        mContentContainer.removeAllViews();
        mContentContainer.addView(mContent);
        mErrorTitleString = mRes.getString("Error");
        mContent = (LinearLayout) inflater.inflate(R.layout.share_loglist, null);
        mContentContainer.removeAllViews();
        mContentContainer.addView(mContent);
        // findViews must run before the spinner and localization setup, because those steps
        // dereference the views it assigns.
        findViews();
        initSpinnerInterval();
        initSpinnerFormat();
        initLocalization();
        mCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        mAddRecepient.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.pickContact(new OnContactPick() {
                    @Override
                    public void OnPick(String email, boolean success) {
                        String emails = mRecipientEditText.getText();
                        if(success){
                            if(emails.isEmpty() || emails.equals(mRes.getString("ShareLogbookTo"))){
                                mRecipientEditText.setText(email);
                            }
                            else{
                                mRecipientEditText.setText(emails + "," + email);
                            }
                            mRecipientEditText.invalidate();
                        }
                    }
                });
            }
        });
        // Asks for a text keyboard with the email-address variant, which typically offers "@" and
        // "." keys.
        mRecipientEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    public void initSpinnerInterval(){
        timeRangeInMillisecondsToReport = TimeRangeInMilliseconds.create(0, 7);
        // Item order must match the position cases in the listener below: each position maps to
        // the day pair shown in the item comments, for example position 4 gives (90, 180).
        List<String> intervals = new ArrayList<String>(5){
            {
                add(mRes.getString("DashboardStatistics24hours")); // Last 24 hours
                add(mRes.getString("DashboardStatistics7Days")); // Last 7 days
                add(mRes.getString("DashboardStatistics30days")); // Last 30 days
                add(mRes.getString("DashboardStatistics90days")); // Last 90 days
                add(mRes.getString("DashboardStatistics90_180days")); // 90-180
                add(mRes.getString("DashboardStatistics180_270days")); // 180-270
                add(mRes.getString("DashboardStatistics270_360days")); // 270-360
            }
        };
        // Index 1 is preselected, which matches the 7-day range assigned at the start of this
        // method.
        mSpinnerInterval.setItems(intervals, 1,
                new OnItemSelectListener() {
                    @Override
                    public void onItemSelected(int position) {
                        switch(position){
                            case 0:
                                timeRangeInMillisecondsToReport = TimeRangeInMilliseconds.create(0, 1);
                                break;
                            case 1:
                                timeRangeInMillisecondsToReport = TimeRangeInMilliseconds.create(0, 7);
                                break;
                            case 2:
                                timeRangeInMillisecondsToReport = TimeRangeInMilliseconds.create(0, 31);
                                break;
                            case 3:
                                timeRangeInMillisecondsToReport = TimeRangeInMilliseconds.create(0, 90);
                                break;
                            case 4:
                                timeRangeInMillisecondsToReport = TimeRangeInMilliseconds.create(90, 180);
                                break;
                            case 5:
                                timeRangeInMillisecondsToReport = TimeRangeInMilliseconds.create(180, 270);
                                break;
                            case 6:
                                timeRangeInMillisecondsToReport = TimeRangeInMilliseconds.create(270, 360);
                                break;
                            case 7:
                                timeRangeInMillisecondsToReport = TimeRangeInMilliseconds.create(0, 0);
                                break;
                        }
                    }
                });

    }

    public void initSpinnerFormat(){
        final String pdfFormat = mRes.getString("SBEFormatPDFRadioButtonTitle").toUpperCase();
        final String csvFormat = mRes.getString("SBEFormatCSVRadioButtonTitle").toUpperCase();
        // Display labels and formatKeys are parallel lists indexed by spinner position, so both
        // must keep the same order and length.
        List<String> formats =  new ArrayList<String>(3){
            {
                add(pdfFormat);
                add(csvFormat);
                add(mRes.getString("SBEFormatSummaryPDFRadioButtonTitle").toUpperCase());
            }
        };
        formatKeys = new ArrayList<String>(3){
            {
                add(pdfFormat);
                add(csvFormat);
                // The first two keys equal the uppercased display labels, but the third key comes
                // from its own resource rather than from its label.
                add(mRes.getString("SBEFormatSPDFKey"));
            }
        };
        mSpinnerFormat.setItems(formats, 0, new OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                mCheckedFormat = formatKeys.get(position);
            }
        });
    }

    private void share(){
        /* Hide keyboard from edit text */
        DarioUtils.hideKeyboard(mActivity, mContentContainer);

        // The format is read from the spinner again here, so the key sent matches the visible
        // selection even if no selection callback has fired.
        mCheckedFormat = formatKeys.get(mSpinnerFormat.getSelection());

        // The event is posted before any validation, so listeners receive it even when the checks
        // below stop the send.
        DarioEventBus.getInstance().post(new ShareLogListEvent(mCheckedFormat));

        /* Check emails. EditText should contain valid emails delimited by comma. */
        String emails = mRecipientEditText.getText();
        // Text equal to the placeholder means no recipient was entered; it gets its own message,
        // different from the one for an empty field.
        if(emails.equals(mRes.getString("ShareLogbookTo"))){
            mActivity.showAlert(1, mErrorTitleString, mRes.getString("AlertMessageInvalidNumberOfEmails"));
            return;
        }

        if(emails.isEmpty()){
            mActivity.showAlert(1, mErrorTitleString, mRes.getString("AlertMessageInvalidEmailAddress"));
            return;
        }

        /* Check network */
        ConnectivityManager cm = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(!NetworkUtils.isNetworkAvailable(cm)){
            mActivity.showAlert(1, mErrorTitleString, mRes.getString("ASNoInternetConnectionError"));
            return;
        }

        /* Check emails format. Each email should be valid. */
        String[] recipients = DarioUtils.stringTokenizer(emails.toLowerCase(), ",");

        for (String email : recipients){
            if(!Validation.isEnteredEmailCorrect(email)){
                mActivity.showAlert(1, mErrorTitleString, mRes.getString("AlertMessageInvalidEmailAddress"));
                return;
            }
        }

        // The dialog is canceled in both the success and error callbacks, so it never outlives the
        // request.
        final DelayedProgressDialog progress = new DelayedProgressDialog(mActivity);
        progress.setMessage(mRes.getString("WaitProgressDialogMessage"));
        progress.show();

        /* Send to server. Build json string. */
        mApi.share(new DarioHandler() {
            @Override
            public void handleSuccess() {
                progress.cancel();
                // The popup closes only on success; on error it stays open with the user's input
                // intact.
                hide();
                mActivity.showAlert(1, mRes.getString("AlertTitleSuccess"),
                        mRes.getString("AlertMessageSendSuccessfully"));
            }

            @Override
            public void handleError(Throwable error) {
                super.handleError(error);
                // Only IOException failures get an alert here; any other error is left to the base
                // handler and shows no message from this popup.
                if (error instanceof IOException){
                    mActivity.showAlert(1,  mRes.getString("AlertTitleFailed"),
                            mRes.getString("AlertMessageFailedToSend"));
                }
                progress.cancel();
            }
        }, DarioUtils.generateShareDataJson(recipients,
                                            Dario.getInstance().getUserEmail(),
                                            mSubject.getText(),
                                            mMessage.getText().toString(),
                                            null,
                                            null,
                                            mCheckedFormat,
                                            "no-reply@mail.example",
                                            null,
                                            timeRangeInMillisecondsToReport.fromPointInTimeInSeconds(), timeRangeInMillisecondsToReport.toPointInTimeInSeconds()));
    }

    @Override
    public void hide(){
        super.hide();
        // If the activity reference is null, the app's main activity is used when available, so
        // the keyboard can still be hidden and focus cleared.
        TabDarioActivity activity = mActivity;
        if(activity == null) {
            activity = Dario.getInstance().getMainActivityIfAvailable();
        }
        if (activity != null){
            DarioUtils.hideKeyboardClearFocus(activity);
        }
    }
}
