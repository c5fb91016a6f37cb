/*
 * Keeps a list of remote storage entries that failed to download, as Java-serialized objects in a
 * file in the cache dir, and reads it back as a set. Every write and read runs on one shared
 * single-thread executor, so they never overlap, and the caller blocks on the result for a bounded
 * number of seconds. Writes append to the file, reads go on until the end of the stream, and
 * clearing deletes the file directly on the calling thread.
 */
package com.cynevia.darioandroid.resource;

import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Keeps a record of remote storage files that failed to download, in a file in the cache dir.
 */

public class FailedStorageFilesDownloadHandler {

  /**
   * Seconds a caller waits for an append to finish.
   */
  public static final int TIME_TO_WAIT_FOR_DOWNLOADFILE = 10;
  /**
   * Seconds a caller waits for the whole list to be read.
   */
  public static final int TIME_TO_WAIT_FOR_DOWNLOADFILE_FAILED = 3;
  static final String failed_download_list = "failed_download_list";
  /**
   * One worker thread means appends and reads of the record file happen one after another and
   * never interleave in the file.
   */
  static final ExecutorService executor = Executors.newSingleThreadExecutor();

  /**
   * Wraps the single entry in a one-element list so it goes through the same append path.
   */
  public static boolean addFileToDownloadFailedList(final UpdatedFileInRemoteStorage updatedFile) {
    return addFilesToDownloadFailedList(new ArrayList<UpdatedFileInRemoteStorage>() {{
      add(updatedFile);
    }});
  }

  /**
   * Returns false when the write throws an IOException, when the task times out after 10 seconds,
   * or when it fails in any other way.
   */
  public static Boolean addFilesToDownloadFailedList(final List<UpdatedFileInRemoteStorage> failedToDownloadList) {
    Boolean success = (Boolean) runTaskOnExecutor(new Callable() {
      @Override
      public Boolean call() throws Exception {
        try {
          File failedDownloadFile = getFailedDownloadFile();
          // when appending to an existing record, a second stream header would corrupt it for reading
          final boolean append = failedDownloadFile.exists() && failedDownloadFile.length() > 0;
          // The stream opens the file in append mode, so every call adds its objects after those
          // already there.
          ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(failedDownloadFile, true)) {
            @Override
            protected void writeStreamHeader() throws IOException {
              if (append) {
                // reset() writes a reset marker, which ObjectInputStream accepts in the middle of
                // a stream, instead of a second header, which it would reject.
                reset();
              } else {
                super.writeStreamHeader();
              }
            }
          };
          try {
            for (UpdatedFileInRemoteStorage file : failedToDownloadList) {
              oos.writeObject(file);
            }
          } finally {
            // Closing in finally releases the file even when one writeObject fails partway.
            oos.close();
          }
        } catch (IOException e) {
          DarioUtils.logException("cant write object file to dir", e);
          return false;
        }
        return true;
      }

    }, TIME_TO_WAIT_FOR_DOWNLOADFILE);

    // A null result means the timeout ran out or the task threw.
    if (success == null)
      return false;

    return success;
  }

  /**
   * Blocks the caller for at most time seconds and gives null on a timeout, an interruption or a
   * task exception. Future.get with a timeout does not cancel the task, so a late task keeps the
   * single thread busy and still finishes its work.
   */
  public static Object runTaskOnExecutor(Callable<?> task, int time) {

    Future resultFuture = executor.submit(task);
    try {
      return resultFuture.get(time, TimeUnit.SECONDS);
    } catch (Exception e) {
      DarioUtils.logException("cant write object file to dir", e);
      return null;
    }
  }

  public static Set<UpdatedFileInRemoteStorage> getListOfFileFailedToDownload() {
    final File failedDownloadedFile = getFailedDownloadFile();
    // With no file on disk there is nothing to read, so the executor is not used at all.
    if (!failedDownloadedFile.exists()) {
      return new HashSet<>();
    }

    Set<UpdatedFileInRemoteStorage> set = (Set<UpdatedFileInRemoteStorage>) runTaskOnExecutor(new Callable() {

      @Override
      public Object call() throws Exception {
        Set<UpdatedFileInRemoteStorage> attachmentArrayList = new HashSet<>();
        ObjectInputStream is;
        try {
          is = new ObjectInputStream(new FileInputStream(failedDownloadedFile));
          try {
            Object readFile = is.readObject();
            // At the end of the file readObject throws EOFException rather than returning null, so
            // the loop usually ends in the catch below. The entries read so far stay in the set,
            // and duplicates collapse through UpdatedFileInRemoteStorage.equals.
            while (readFile != null) {
              attachmentArrayList.add((UpdatedFileInRemoteStorage) readFile);
              readFile = is.readObject();
            }
          } finally {
            is.close();
          }
        } catch (Exception ignored) {
        }

        return attachmentArrayList;
      }

    }, TIME_TO_WAIT_FOR_DOWNLOADFILE_FAILED);

    // Null here means the 3 second wait ran out or the cast inside the task failed; both give an
    // empty set.
    if (set != null)
      return set;
    return new HashSet<>();
  }

  private static File getFailedDownloadFile() {
    return FileUtils.getFileFromCacheDir(failed_download_list);
  }


  public static void clearFailedDownloadRecord() {
    File failedDownlodedFile = getFailedDownloadFile();
    // Deletes only when the file exists and is writable; a file that still exists afterwards is
    // logged.
    boolean deleted = failedDownlodedFile.exists() && failedDownlodedFile.canWrite() && failedDownlodedFile.delete();
    if (failedDownlodedFile.exists() && !deleted) {
      DarioUtils.logE("cant delete file " + failedDownlodedFile.getName());
    }
  }
}
