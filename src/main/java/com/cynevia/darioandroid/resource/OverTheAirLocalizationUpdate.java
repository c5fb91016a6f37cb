/*
 * Finds localization files changed on the server and downloads them into a local folder.
 * checkIfUpdateNeeded reads Firebase Realtime Database entries under localization/files/<app
 * version> whose time is at or after the last check, and hands back a set of
 * UpdatedFileInRemoteStorage. downloadAllFilesToFolder then fetches each one through
 * FirebaseStorageDownloader, copies it under the target folder after checking the path stays
 * inside that folder, and reports it to an UpdateListener. A download that fails is written to
 * FailedStorageFilesDownloadHandler's record.
 */
package com.cynevia.darioandroid.resource;

import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonParseException;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.abstractions.Callback;
import com.cynevia.darioandroid.database.firebase.FirebaseDatabaseManager;
import com.cynevia.darioandroid.database.firebase.FirebaseStorageDownloader;
import com.cynevia.darioandroid.utils.ClientAppInfoHelper;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.FileUtils;
import com.cynevia.darioandroid.utils.HockeyLogUtils;
import com.cynevia.darioandroid.utils.NetworkUtils;
import com.cynevia.darioandroid.utils.UpdateListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class OverTheAirLocalizationUpdate {


    private static final String LOCALIZATION = "localization";
    private static final String FILES = "files";
    private static final String TIME = "time";

    public OverTheAirLocalizationUpdate() {
    }


    /**
     * Calls onError when there is no network or no app version. Calls onFinished with an empty
     * set, and no onStarted, when a device is connected. Otherwise it calls onStarted and later
     * onFinished or onError from the database listener.
     */
    public void checkIfUpdateNeeded(float lastCheckTime, final Callback<Set<UpdatedFileInRemoteStorage>> listOfFilesToDownloadCallback) {
        final Set<UpdatedFileInRemoteStorage> updatedlocalizationSet = new HashSet<>();
        if (!NetworkUtils.isNetworkAvailable()) {
            listOfFilesToDownloadCallback.onError("no network");
            return;
        }
        ClientAppInfoHelper.AppVersionInfo appVersionInfo = ClientAppInfoHelper.getAppVersionInfo(Dario.getInstance().getApplicationContext());
        if (appVersionInfo == null || TextUtils.isEmpty(appVersionInfo.version)) {
            listOfFilesToDownloadCallback.onError("cant find version");
            return;
        }

        if (Dario.getCurrentConnectedDevice() != null) {
            listOfFilesToDownloadCallback.onFinished(updatedlocalizationSet);
            return;
        }

        // Realtime Database keys cannot contain '.', so a version such as 1.4.2 becomes the key
        // 1_4_2.
        final String versionSafeDbKey = appVersionInfo.version.replaceAll("\\.", "_");
        listOfFilesToDownloadCallback.onStarted();
        FirebaseDatabaseManager firebaseDatabaseManager = Dario.getInstance().getAppComponent().getFirebaseDatabaseManager();

        if (firebaseDatabaseManager != null) {

            // startAt is inclusive: with lastCheckTime 1000, children whose time is 1000 or more
            // come back, including one already seen at exactly 1000.
            final Query dbQuery = firebaseDatabaseManager.getDatabase(LOCALIZATION, FILES).child(versionSafeDbKey)
                    .orderByChild(TIME).startAt(lastCheckTime);
            dbQuery.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Removing the listener on its first call makes this a one-time read; without
                    // it, every later change under the node would call onFinished again.
                    dbQuery.removeEventListener(this);
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        try {
                            // A child that fails to parse is handed to HockeyLogUtils and skipped,
                            // and the others are still collected. The set drops children that are
                            // equal in all four fields.
                            UpdatedFileInRemoteStorage updateFileInfoDate = child.getValue(UpdatedFileInRemoteStorage.class);
                            updatedlocalizationSet.add(updateFileInfoDate);
                        } catch (JsonParseException | DatabaseException e) {
                            HockeyLogUtils.crachApplicationInDebugAndlogExceptionToHockeyInProduction(e, "couldnt parse child " + child);
                        }
                    }
                    listOfFilesToDownloadCallback.onFinished(updatedlocalizationSet);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    listOfFilesToDownloadCallback.onError("databaseError " + databaseError);
                    DarioUtils.logE("databaseError " + databaseError);
                }
            });
        }
    }


    /**
     * Does nothing and calls no listener when the set is null or empty. Each file is downloaded on
     * its own, so callbacks can arrive in any order, and update.onUpdate is called once for each
     * file copied.
     */
    void downloadAllFilesToFolder(Set<UpdatedFileInRemoteStorage> changedFiles, final File folderToDownloadTo, final UpdateListener<UpdatedFileInLocalStorage> update) {

        if (changedFiles == null || changedFiles.size() == 0)
            return;

        for (final UpdatedFileInRemoteStorage newFile : changedFiles) {
            FirebaseStorageDownloader.downloadFile(newFile.pathToStorage, new Callback<File>() {

                @Override
                public void onStarted() {
                    DarioUtils.logE("onStarted");
                }

                @Override
                public void onFinished(File result) {
                    DarioUtils.logE("onFinished");
                    // Example: target /cache/loc, folderName en and fileName a.json give
                    // /cache/loc/en/a.json; with no folderName the file lands directly in
                    // /cache/loc.
                    File folderToDownloadToIncludingGroup = folderToDownloadTo;

                    if (newFile.folderName != null) {
                        folderToDownloadToIncludingGroup = new File(folderToDownloadTo, newFile.folderName);
                    }

                    File file = new File(folderToDownloadToIncludingGroup, newFile.fileName);

                    try {
                        // A name such as ../x resolves to a path outside the target, so the file
                        // is logged and dropped; it is not added to the failed list.
                        if (!isInsideFolder(folderToDownloadTo, folderToDownloadToIncludingGroup)
                                || !isInsideFolder(folderToDownloadTo, file)) {
                            DarioUtils.logE("File path is outside the target folder " + newFile);
                            return;
                        }
                    } catch (IOException e) {
                        DarioUtils.logException("File path resolution failed ", e);
                        return;
                    }

                    if (newFile.folderName != null && !folderToDownloadToIncludingGroup.exists())
                        folderToDownloadToIncludingGroup.mkdir();

                    try {
                        FileUtils.copy(new FileInputStream(result), file);
                        UpdatedFileInLocalStorage updatedFileInLocalStorage = new UpdatedFileInLocalStorage(newFile.fileName,
                                file);
                        update.onUpdate(updatedFileInLocalStorage);
                    } catch (IOException e) {
                        DarioUtils.logException("File copy failed ", e);
                    }

                }

                @Override
                public void onError(String e) {
                    DarioUtils.logE("Failed to download downloaded is: " + newFile + " due to " + e);
                    // Appending to the record blocks this callback for up to 10 seconds on the
                    // shared executor.
                    if (!FailedStorageFilesDownloadHandler.addFileToDownloadFailedList(newFile)) {
                        DarioUtils.logE("Failed to save downloaded file " + newFile);
                    }
                }
            }, newFile.fileName);
        }
    }

    /**
     * Canonical paths resolve .. and symbolic links before the comparison. Adding the separator
     * keeps a sibling from matching: /data/loc2 is not inside /data/loc, because it does not start
     * with /data/loc/.
     */
    private static boolean isInsideFolder(File baseFolder, File target) throws IOException {
        String basePath = baseFolder.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(basePrefix);
    }
}
