package com.cynevia.darioandroid.resource;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.abstractions.Callback;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the files that are updated over the air (terms of use, user guide, usage reminders) in a
 * local folder: downloads the files changed since the last check, retries the ones that failed
 * before, and tells the subscriber of each updated file.
 */
class UpdatedLocalizer {

    private final Dario app;
    private final OverTheAirLocalizationUpdate updater;
    private final UpdateMeOnFileChangeSubscriber subscriber;
    private final File updatedFilesFolder;

    UpdatedLocalizer(Dario app, OverTheAirLocalizationUpdate updater, UpdateMeOnFileChangeSubscriber subscriber, File updatedFilesFolder) {
        this.app = app;
        this.updater = updater;
        this.subscriber = subscriber;
        this.updatedFilesFolder = updatedFilesFolder;
    }

    void checkIfUpdateNeeded() {
        final DarioPreferences prefs = app.getPreferences();
        final float lastCheckTime = prefs.getTimeOfLastUploadedFileOverTheAirInSeconds();
        updater.checkIfUpdateNeeded(lastCheckTime, new Callback<Set<UpdatedFileInRemoteStorage>>() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onFinished(Set<UpdatedFileInRemoteStorage> changedFiles) {
                Set<UpdatedFileInRemoteStorage> toDownload = new HashSet<>(changedFiles);
                toDownload.addAll(FailedStorageFilesDownloadHandler.getListOfFileFailedToDownload());
                FailedStorageFilesDownloadHandler.clearFailedDownloadRecord();
                float newestTime = lastCheckTime;
                for (UpdatedFileInRemoteStorage file : changedFiles) {
                    newestTime = Math.max(newestTime, file.time);
                }
                prefs.setTimeOfLastUploadedFileOverTheAirInSeconds(newestTime);
                if (!updatedFilesFolder.exists() && !updatedFilesFolder.mkdirs()) {
                    DarioUtils.logE("cannot create " + updatedFilesFolder);
                    return;
                }
                updater.downloadAllFilesToFolder(toDownload, updatedFilesFolder, subscriber);
            }

            @Override
            public void onError(String errorText) {
                DarioUtils.logE("over-the-air update check failed: " + errorText);
            }
        });
    }
}
