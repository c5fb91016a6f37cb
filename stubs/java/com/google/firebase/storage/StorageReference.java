/*
 * Stand-in for com.google.firebase.storage.StorageReference (Firebase Cloud Storage client, not
 * served by any registry): a path inside the local folder that stands for the bucket.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StorageReference {

    private static final ExecutorService IO = Executors.newCachedThreadPool();

    private final File root;
    private final String path;

    StorageReference(File root, String path) {
        this.root = root;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty() || segment.equals(".")) {
                continue;
            }
            if (segment.equals("..")) {
                throw new IllegalArgumentException("Invalid storage path: " + pathString);
            }
            joined.append(joined.length() == 0 ? "" : "/").append(segment);
        }
        return new StorageReference(root, joined.toString());
    }

    /** Opens the object for reading; fails when nothing is stored at this path. */
    public Task<StreamDownloadTask.TaskSnapshot> getStream() {
        final File file = new File(root, path);
        return Tasks.call(IO, new Callable<StreamDownloadTask.TaskSnapshot>() {
            @Override
            public StreamDownloadTask.TaskSnapshot call() throws Exception {
                if (path.isEmpty() || !file.isFile()) {
                    throw new FileNotFoundException("Object does not exist at location: " + path);
                }
                return new StreamDownloadTask.TaskSnapshot(new FileInputStream(file));
            }
        });
    }

    @Override
    public String toString() {
        return "gs://local/" + path;
    }
}
