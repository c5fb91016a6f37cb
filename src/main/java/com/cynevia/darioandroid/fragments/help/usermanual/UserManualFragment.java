package com.cynevia.darioandroid.fragments.help.usermanual;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.exception.FileNotFoundException;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.base.BaseFragmentWithDelayedTasks;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.slidingpane.SlidingPaneLayout;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.FileUtils;
import com.cynevia.darioandroid.utils.MessageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;

/**
 * Class representation of User Manual screen
 */
public abstract class UserManualFragment extends BaseFragmentWithDelayedTasks {

    /**
     * Argument key. Only an explicit false loads the PDF at once. A missing bundle or a true value
     * defers loading until the side menu closes.
     */
    protected static final String IS_SOURCE_FROM_MENU = "IS_SOURCE_FROM_MENU";

    private PDFView mPdfView;
    private UserManualPageIndicatorView mPageIndicator;
    private File mManualPdfFile;

    /**
     * Interface method. See description in the base class.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.user_manual_layout, null);

        mPageIndicator = (UserManualPageIndicatorView) mainView.findViewById(R.id.pdf_page_indicator);
        mPdfView = (PDFView) mainView.findViewById(R.id.pdf_view);
        mPdfView.loadPages();

        mManualPdfFile = getLocalizationUserManualFile();

        // A missing or zero-length stored file counts as absent and is replaced by a copy made
        // from the assets.
        if (mManualPdfFile == null || mManualPdfFile.length() == 0) {
            try {
                mManualPdfFile = getLocalizationUserManualFileFromAsset(false);
            } catch (UserManualException e) {
                // On failure the user is sent back to the previous screen. mManualPdfFile may stay
                // null, and setupPDFView then does nothing.
                handleException(e);
            }
        }

        // Loads the PDF, then replaces the panel slide listener with one that ignores every event.
        Runnable onMenuClosedTask = new Runnable() {

            @Override
            public void run() {
                try {
                    setupPDFView();
                } catch (FileNotFoundException e) {
                    handleException(e);
                }

                mContainerActivity.setOnPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {

                    @Override
                    public void onPanelClosed(View view) { }

                    @Override
                    public void onPanelOpened(View view) { }

                    @Override
                    public void onPanelSlide(View view, float slideOffset) { }
                });
            }
        };

        Bundle args = getArguments();
        // Absent arguments are treated as a menu open, so loading waits for the menu to close.
        if (args != null && !args.getBoolean(IS_SOURCE_FROM_MENU)) {
            onMenuClosedTask.run();
        } else {
            executeTaskOnMenuClosed(onMenuClosedTask);
        }

        return mainView;
    }

    @Override
    public void updateArgumentsFromMenu(Bundle args) {
        // Replaces the arguments that onCreateView reads to choose between immediate and deferred
        // loading.
        setArguments(args);
    }

    /**
     * Goes to previous fragment and shows alert popup with error text.
     * @param e unexpected exception
     */
    private void handleException(Throwable e) {
        // Leaves this screen before alerting, so the error shows over the previous fragment.
        mContainerActivity.swapToPreviousFragment(false);
        mContainerActivity.showAlert(
            1,
            mRes.getString("AlertTitleFailed"),
            "Error occurred while opening the document: " + e.getMessage()
        );
        DarioUtils.log(e.getMessage());
    }

    /** Setups pdf view and add listeners */
    private void setupPDFView() {
        // Nothing is shown when neither the stored file nor an asset copy was obtained.
        if (mManualPdfFile == null) {
            return;
        }

        mPdfView
            .fromFile(mManualPdfFile)
            .defaultPage(0)
            .showMinimap(false)
            .enableSwipe(true)
            .onLoad(new OnLoadCompleteListener() {

                @Override
                public void loadComplete(int nbPages) {
                    // The total is set before the indicator is shown, so its first visible text
                    // already has the real page count.
                    mPageIndicator.setPagesCount(nbPages);
                    mPageIndicator.show();
                }
            })
            .onPageChange(new OnPageChangeListener() {

                @Override
                public void onPageChanged(int page, int pageCount) {
                    mPageIndicator.setCurrentPage(page);
                }
            })
            .load();
    }

    /**
     * Tries to find a user manual in internal Dario storage
     * @return User Manual PDF file if it exists, null otherwise
     */
    private File getLocalizationUserManualFile() {
        Uri uri = null;
        try {
            uri = mRes.getFileUri(getFilename());
            Log.w("UserManualFragment", "got URI " + uri.toString());
        } catch (URISyntaxException e) {
            return null;
        }

        // Only builds a File from the URI path; the caller checks whether it exists or is empty.
        return new File(uri.getPath());
    }

    /**
     * Gets file name of the User Manual. Real file must be placed to internal Dario storage with this name
     * @return name of the real User Manual PDF file on the file system
     */
    protected abstract String getFilename();

    /**
     * Interface method. See description in the base class.
     */
    @Override
    protected void updateFragmentState() {
        mContainerActivity.mHeader
                .showControl(HeaderControlType.LEFT_SLIDE_CONTROL, null, null, null, true)
                .setTitle(getHeaderTitle());
    }

    /**
     * Gets file URI from assets resources and copies its content to a new file in internal Dario storage
     * @param useDefaultUri if true, then uses the default PDF URI, otherwise the URI of the localized file;
     *                      when the localized asset can't be opened, falls back to the default one
     * @return PDF User Manual file from assets that copied to internal Dario storage
     * @throws UserManualException
     * Thrown if the URI can't be resolved or the default asset can't be opened
     */
    private File getLocalizationUserManualFileFromAsset(boolean useDefaultUri) throws UserManualException {
        // Recurses at most once. A failing localized asset retries with the default asset, and a
        // failing default throws.
        Uri assetUri;

        try {
            if (useDefaultUri) {
                assetUri = getDefaultPdfLocalizationUri();
            } else {
                assetUri = mRes.getFileUri(getFilename());
            }
        } catch (URISyntaxException e) {
            throw new UserManualException(e.getMessage());
        }

        // AssetManager needs a path relative to the assets root. For example,
        // /android_asset/localres/119/mobile_help/index_en-EN.pdf becomes
        // localres/119/mobile_help/index_en-EN.pdf.
        String path = assetUri.getPath().replace("/android_asset/", "");

        InputStream stream;
        try {
            stream = mContainerActivity.getAssets().open(path);
        } catch (IOException e) {
            if (useDefaultUri) {
                throw new UserManualException(e.getMessage());
            } else {
                return getLocalizationUserManualFileFromAsset(true);
            }
        }

        // The copy is named after the asset's last path segment.
        return FileUtils.createFileFromInputStream(
            stream, mContainerActivity, assetUri.getLastPathSegment()
        );
    }

    /**
     * Gets default PDF User Manual URI
     * @return default PDF User Manual URI from assets resources
     */
    protected abstract Uri getDefaultPdfLocalizationUri();

    /**
     * Gets title of the current fragment
     * @return title of the User Manual
     */
    protected abstract String getHeaderTitle();

    /**
     * Interface method. See description in the base class.
     */
    @Override
    public void share(String title, String text) {
        // Sharing does nothing when no PDF file was obtained.
        if (mManualPdfFile != null) {
            File localFile;
            try {
                // Copies the PDF to a shareable external file. Any failure is logged and sharing
                // is abandoned.
                localFile = FileUtils.getShareExternalFile(new FileInputStream(mManualPdfFile), mManualPdfFile.getName());
            } catch (Exception exception) {
                DarioUtils.logE(exception.toString());
                return;
            }

            if (localFile != null) {
                MessageUtils.sendEmail(
                    mContainerActivity,
                    null,
                    MessageUtils.link(title, text),
                    MessageUtils.fromFile(getContext(), localFile),
                    null
                );
            } else {
                Toast.makeText(getContext(), "Sorry, file is null", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void applyLocalization(DarioResources res, ApplyLocalizationReason reason) { }

    /** Exception thrown when there is a problem with getting User Manual file from assets. */
    private static class UserManualException extends Exception {

        public UserManualException(String message) {
            super(message);
        }
    }
}
