/*
 * Downloads an object from Firebase Storage by path and saves it as a local file, reporting
 * progress through a Callback. downloadFile resolves the storage root and passes it to
 * getFilesFromFirebase, which opens a stream. When the stream opens, it calls onStarted, writes
 * the stream to a file on a shared background thread, and then calls onFinished with the file or
 * onError with a message. A failure to open the stream is logged and reported through onError.
 */
package com.cynevia.darioandroid.database.firebase;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StreamDownloadTask;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.abstractions.Callback;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.FileUtils;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseStorageDownloader {

    /**
     * Shared by every download; with one thread, file writes from concurrent downloads run one
     * after another in submission order.
     */
    static ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * The url argument is used as a child path under the storage root, and fileName names the
     * local file that is created.
     */
    public static void downloadFile(String url, Callback<File> callbackForFile, String fileName) {
        StorageReference storageReference = FirebaseStorage.getInstance().getReference();
        if (storageReference == null) {
            // Reports the error through the callback instead of starting a download.
            callbackForFile.onError("cant find storage");
        } else {
            getFilesFromFirebase(storageReference, url, callbackForFile, fileName);
        }
    }

    private static void getFilesFromFirebase(StorageReference storageReference, String fullPath, final Callback<File> callbackForFile, final String fileName) {
        storageReference.child(fullPath).getStream()
            .addOnSuccessListener(new OnSuccessListener<StreamDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(final StreamDownloadTask.TaskSnapshot taskSnapshot) {
                    // onStarted fires only after the stream has opened, so a failure to open
                    // reports onError with no onStarted before it.
                    callbackForFile.onStarted();
                    // The file is written on the executor; its result comes back on the main
                    // thread, which is not held while the stream is read.
                    Tasks.call(executor, new Callable<File>() {
                        @Override
                        public File call() throws Exception {
                            // The snapshot's stream is read here on the executor thread rather
                            // than on the listener's thread.
                            return FileUtils.createFileFromInputStream(taskSnapshot.getStream(), Dario.getInstance(), fileName);
                        }
                    }).addOnSuccessListener(new OnSuccessListener<File>() {
                        @Override
                        public void onSuccess(File createdFile) {
                            callbackForFile.onFinished(createdFile);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // The message is the write error's toString().
                            callbackForFile.onError(e.toString());
                        }
                    });
                }
            })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    DarioUtils.logException("download:FAILURE", e);
                    // Unlike the write-failure path, this passes getMessage(), which can be null.
                    callbackForFile.onError(e.getMessage());
                }
            });
    }
}
