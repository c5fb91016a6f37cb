/*
 * Shows a clinic's consent PDF and lets the user accept or decline sharing data with that clinic.
 * onCreateView reads the invitation id and document location from the arguments, wires the
 * buttons, then starts the download through initPdfView. Download events pass through a relay to
 * fileLoadCallback, which shows progress and loads the PDF viewer. The list fragment attaches a
 * resultListener after switching here; accept sends a "granted" status through RestApiUser and
 * posts a ClinicsDataSharingStateSwitchEvent, and both buttons report the outcome to that listener
 * before returning to the previous screen.
 */
package com.cynevia.darioandroid.fragments.settings.clinics;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.joanzapata.pdfview.PDFView;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.abstractions.Callback;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.database.firebase.FirebaseStorageDownloader;
import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.header.HeaderFragment;
import com.cynevia.darioandroid.fragments.help.usermanual.UserManualPageIndicatorView;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.rest.RestApiUser;
import com.cynevia.darioandroid.rest.model.ClinicInvitationStatusModel;
import com.cynevia.darioandroid.utils.permission.SuccessCallback;

import java.io.File;
import java.util.Objects;

public class ClinicsDataSharingDetailsFragment extends BaseTabFragment {
    PDFView pdfView;
    View pdfViewContainer;
    UserManualPageIndicatorView pageIndicatorView;
    /**
     * Handles download events in the UI; it is set to null in onDestroyView so results that arrive
     * after the view is gone are dropped by the relay in initPdfView.
     */
    private Callback<File> fileLoadCallback;

    private String id;
    private String url;
    /**
     * Attached by the list fragment once this screen is shown; accept and decline report and
     * navigate back only while it is non-null.
     */
    private SuccessCallback resultListener;
    private ProgressBar progressView;
    private TextView acceptButton;
    private TextView declineButton;

    @Override
    protected Class<?> getMainFragmentClass() {
        return ClinicsDataSharingTransitFragment.class;
    }

    @Override
    protected FragmentManager initializeFragmentManager() {
        // Uses the parent's child fragment manager so this screen replaces the list within the
        // same container; requireNonNull throws a NullPointerException if the fragment is not
        // nested.
        return Objects.requireNonNull(getParentFragment()).getChildFragmentManager();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.clinics_data_sharing_details_fragment, null);
        acceptButton = mRootView.findViewById(R.id.clinics_sharing_approve_button);
        declineButton = mRootView.findViewById(R.id.clinics_sharing_decline_button);
        progressView = mRootView.findViewById(R.id.clinics_data_details_sharing_progress);

        Bundle arguments = getArguments();
        if (arguments!= null) {
            id = arguments.getString("id");
            // The "uri" argument is the consent document location handed to
            // FirebaseStorageDownloader in initPdfView.
            url = arguments.getString("uri");
        }

        // Without an invitation id there is nothing to accept, so the screen returns to the
        // previous fragment straight away.
        if (TextUtils.isEmpty(id)){
            switchToPreviousFragment();
        }

        acceptButton.setOnClickListener(v -> {
            setProgressBarShown(true);
            // The event below is posted as soon as the request is issued, not when the response
            // comes back.
            RestApiUser.putInvitationStatus(id, new ClinicInvitationStatusModel("granted"), (resultModel) -> {
                if (resultListener != null) {
                    resultListener.onResult(true);
                    // Navigation back runs inside the response callback, so the progress bar shown
                    // above stays visible until the server answers.
                    switchToPreviousFragment();
                }
            });
            DarioEventBus.getInstance().post(new ClinicsDataSharingStateSwitchEvent(true));
        });

        declineButton.setOnClickListener(v -> {
            if (resultListener != null) {
                resultListener.onResult(false);
                switchToPreviousFragment();
            }
        });

        fileLoadCallback = new Callback<File>() {
            @Override
            public void onStarted() {
                setProgressBarShown(true);
            }

            @Override
            public void onFinished(File result) {
                setProgressBarShown(false);
                // The container is revealed only once a downloaded file exists, so an error leaves
                // the PDF area hidden.
                pdfViewContainer.setVisibility(View.VISIBLE);
                pdfView.fromFile(result).defaultPage(0)
                        .showMinimap(false)
                        .enableSwipe(true)
                        .onLoad(pageCount ->{
                            // The indicator gets the page count on load and is shown only for
                            // multi-page files: a 3-page consent shows it, a 1-page one keeps it
                            // hidden.
                            pageIndicatorView.setPagesCount(pageCount);
                            if (pageCount > 1) pageIndicatorView.show();
                        })
                        .onPageChange((page, pageCount) -> {
                            pageIndicatorView.setCurrentPage(page);
                        })
                        .load();
            }

            @Override
            public void onError(String errorMessage) {
                setProgressBarShown(false);
            }
        };

        // Runs after fileLoadCallback is assigned, because the relay forwards nothing while that
        // field is null.
        initPdfView();
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both listeners are cleared so late REST or download callbacks cannot act on a destroyed
        // view.
        resultListener = null;
        fileLoadCallback = null;
    }

    private void initPdfView() {
        Log.d(ClinicsDataSharingTransitFragment.TAG, "initPdfView: " + url);
        pdfViewContainer = mRootView.findViewById(R.id.clinics_sharing_pdf_container);
        pdfView = pdfViewContainer.findViewById(R.id.clinics_sharing_pdf_view);
        pageIndicatorView = pdfViewContainer.findViewById(R.id.pdf_page_indicator);

        // Saves the download under the name "tempPdf.pdf" and forwards each event only while
        // fileLoadCallback still exists.
        FirebaseStorageDownloader.downloadFile(url ,new Callback<File>() {
            @Override
            public void onStarted() {
                if (fileLoadCallback != null) {
                    fileLoadCallback.onStarted();
                }
            }

            @Override
            public void onFinished(File result) {
                if (fileLoadCallback != null) {
                    fileLoadCallback.onFinished(result);
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (fileLoadCallback != null) {
                    fileLoadCallback.onError(errorMessage);
                }
            }
        }, "tempPdf.pdf");
    }

    @Override
    protected void updateFragmentState() {
        // Side-menu sliding is turned off here and a back control returns to the list, which turns
        // sliding back on.
        mContainerActivity.getBaseLayout().setSlideAllowed(false);
        HeaderFragment.HeaderControl leftControl = new HeaderFragment.HeaderControl(view -> switchToPreviousFragment());
        TabDarioActivity activity = mContainerActivity;
        activity.mHeader.showControl(HeaderControlType.BACK, leftControl, null, null);
        acceptButton.setText(mRes.getString("OCRConfirmButtonTitle"));
        declineButton.setText(mRes.getString("OCRDeclineButtonTitle"));
    }

    @Override
    public void applyLocalization(DarioResources resources, ApplyLocalizationReason applyLocalizationReason) {
        mContainerActivity.mHeader.setTitle(resources.getString("DarioMenuItemTitleTermsOfUseAndPrivacyPolicy"));
    }

    private void switchToPreviousFragment() {
        // Shows the previous child fragment in mFm, the same manager the list screen was switched
        // from.
        mContainerActivity.getScreenSwitchController().showPreviousChildFragment(mFm);
    }

    public void setResultListener(SuccessCallback resultListener) {
        this.resultListener = resultListener;
    }

    final void setProgressBarShown(boolean isShown){
        // INVISIBLE keeps the progress bar's layout space, so hiding it does not shift the
        // buttons.
        progressView.setVisibility(isShown ? View.VISIBLE : View.INVISIBLE);
    }
}
