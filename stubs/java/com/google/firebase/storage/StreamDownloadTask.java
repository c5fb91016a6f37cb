/*
 * Stand-in for com.google.firebase.storage.StreamDownloadTask (Firebase Cloud Storage client, not
 * served by any registry). Here StorageReference.getStream() returns a play-services Task of the
 * snapshot, which holds the open stream of the stored file.
 */
package com.google.firebase.storage;

import java.io.InputStream;

public final class StreamDownloadTask {

    private StreamDownloadTask() {
    }

    public static final class TaskSnapshot {

        private final InputStream stream;

        TaskSnapshot(InputStream stream) {
            this.stream = stream;
        }

        public InputStream getStream() {
            return stream;
        }
    }
}
