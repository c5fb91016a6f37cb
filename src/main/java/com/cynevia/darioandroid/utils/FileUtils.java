/*
 * Copies files and folders from the file system, from the app's assets or from streams, deletes
 * directory trees, and builds share and screenshot files under an external-storage folder named
 * after the app's package. The recursive copiers walk directories depth-first and create each
 * destination folder before recursing into its children. Asset copying treats a path whose listing
 * is empty as a single file. The share and screenshot helpers use <external
 * storage>/<package>/Share and /Screenshots, and clear() removes that whole package folder. The
 * nested ObjectReaderAndWriter runs Java serialization of object sets on an executor, writing a
 * stream header only at the start of a file so that appended batches read back as one stream.
 */
package com.cynevia.darioandroid.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.resource.DarioResources;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

public class FileUtils {
    private static final String LOG_TAG = "FileUtils";

    /**
     * Passed to DarioExecutors.runTaskOnExecutor by both ObjectReaderAndWriter tasks; that method
     * defines its unit.
     */
    public static final int TIME_TO_WAIT = 5000;

    /**
     * Fixed name used by storeScreenShot(Bitmap), so each call replaces the previous screenshot in
     * the Screenshots folder.
     */
    private static final String SHARE_SCREENSHOT_NAME = "ShareScreenshot.png";

    /**
     * Mirrors src into dest recursively. Directories are made with mkdir, whose parent the
     * recursion has already created below the top level. A plain file is copied only when dest
     * does not exist yet, so existing destination files are left as they are.
     */
    public static void copyFolder(File src, File dest)
            throws IOException {
        if (src.isDirectory()) {
            if (!dest.exists()) {
                dest.mkdir();
            }
            String files[] = src.list();

            for (String file : files) {
                File srcFile = new File(src, file);
                File desFile = new File(dest, file);
                copyFolder(srcFile, desFile);
            }
        } else if(dest != null && !dest.exists()  && dest.createNewFile()) {
                // Reached only after createNewFile has just created an empty dest; if it returns
                // false, nothing is copied or logged. The loop moves 1024-byte chunks until read
                // returns -1, and the > 0 test ends it the same way because the buffer is never
                // empty.
                InputStream in = new FileInputStream(src);
                OutputStream out = new FileOutputStream(dest);

                byte[] buffer = new byte[1024];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }

                in.close();
                out.close();
            DarioUtils.log("File copied from " + src + " to " + dest);
        }
    }

    /**
     * AssetManager.list returns child names for a folder and an empty array for a file, so an
     * empty listing is copied as one file; otherwise dest is created with mkdirs and each child is
     * recursed into. Example: an asset folder holding a.html produces dest/a.html through a second
     * call whose listing is empty.
     */
    public static void copyAssetsFilesAndFoldersRecursively(File src, File dest, AssetManager assetManager) throws IOException {
        String source = src.getPath();
        try {
            String fileList[] = assetManager.list(source);

            if (fileList.length == 0) {
                copyFileAsset(src, dest, assetManager);
                return;
            }

            if(!dest.exists()){
                dest.mkdirs();
            }
            for (String file : fileList) {
                File srcFile = new File(src, file);
                File desFile = new File(dest, file);
                copyAssetsFilesAndFoldersRecursively(srcFile, desFile, assetManager);
            }

        } catch (IOException e) {
            // When listing fails, the path is still tried as a single file before the failure is
            // logged.
            copyFileAsset(src, dest, assetManager);

            DarioUtils.logException("exception when copying assets to asset folder",e);
        }
    }

    /**
     * Joins the lines with no separator, so content "a\nb" becomes "ab". The try-with-resources
     * closes the reader and, with it, the stream. A read error is logged and the text read up to
     * that point is returned.
     */
    public static String fileToString(FileInputStream stream) throws IOException{
        StringBuilder text = new StringBuilder();
        try(BufferedReader br = new BufferedReader(new InputStreamReader(stream))){
              for(String line; (line = br.readLine()) != null; ) {
                text.append(line);
              }
        }catch(IOException e){
            DarioUtils.logException("cant convert file to String",e);
        }
        return text.toString();
    }

    /**
     * Copies one asset to dest and reports the outcome through the return value: true on success,
     * false after printing the trace of an IOException.
     */
    public static boolean copyLocalizationFileFromAssets(File src, File dest, AssetManager assetManager){
        try {
            InputStream in = assetManager.open(src.getPath());
            OutputStream out = new FileOutputStream(dest);
            // Transfer bytes from in to out

            byte[] buffer = new byte[1024];
            int read = in.read(buffer);
            while (read != -1) {
                out.write(buffer, 0, read);
                read = in.read(buffer);
            }
            out.close();
            in.close();
            return true;
        } catch (IOException e){
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Closes whichever streams were opened in the finally block. Open and read failures are logged
     * rather than thrown, so the IOException in the signature comes from close.
     */
    public static void copyFileAsset(File src, File dest, AssetManager assetManager) throws IOException{
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(src.getPath());
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int read = in.read(buffer);
            while (read != -1) {
                out.write(buffer, 0, read);
                read = in.read(buffer);
            }
        }
        catch (IOException e){
            DarioUtils.logException("WHY!!!!",e);
        } finally {
            if (in != null)
                in.close();
            if (out != null)
                out.close();
        }
    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty directory. It returns the
     * result of deleting path itself, which is false for a missing path or a folder that still
     * holds undeletable entries. A null listing returns false before anything is deleted. Results
     * for individual children are ignored.
     */
    public static boolean deleteRecursively(File path)
    {
        if (path.exists() && path.isDirectory())
        {
            File[] files = path.listFiles();
            if (files == null)
            {
                return false;
            }
            for (int i = 0; i < files.length; i++)
            {
                if (files[i].isDirectory())
                {
                    deleteRecursively(files[i]);
                }
                else
                {
                    files[i].delete();
                }
            }
        }
        return (path.delete());
    }

    /**
     * Writes into the app cache directory, replacing any file of that name, and closes the stream.
     * An IOException is swallowed and the File is still returned, possibly empty or partial, so a
     * non-null result alone doesn't show that the copy finished.
     */
    public static File createFileFromInputStream(InputStream inputStream, Context context, String fileName){
        File file = null;
        try {

            file = new File(context.getCacheDir(), fileName);
            OutputStream out = new FileOutputStream(file);

            byte buf[]=new byte[1024];
            int len;
            while((len=inputStream.read(buf))>0)
                out.write(buf,0,len);
            out.close();
            inputStream.close();

        } catch (IOException e) {

        }
        return file;
    }

    /**
     * Creates the Screenshots folder if needed and writes the bitmap as PNG. Any exception shows a
     * short Toast with the exception text and returns null.
     */
    public static File storeScreenShot(Bitmap bitmap, String fileName){
        File sharedScreenShotsDir = getShareScreenshotsDir();
        if (!sharedScreenShotsDir.exists()){
            sharedScreenShotsDir.mkdirs();
        }
        File imageFile = new File(sharedScreenShotsDir, fileName);
        try {
            FileOutputStream out = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            Toast.makeText(Dario.getInstance(), e + "", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return null;
        }
        return imageFile;
    }

    public static File storeScreenShot(Bitmap bitmap){
        return storeScreenShot(bitmap, SHARE_SCREENSHOT_NAME );
    }

    /**
     * Removes the whole <external storage>/<package> folder, including both the Screenshots and
     * the Share folders.
     */
    public static void clear() {
        deleteRecursively(new File(Environment.getExternalStorageDirectory(), Dario.getInstance().getPackageName()));
    }

    public static File getShareScreenshotsDir() {
        return new File(Environment.getExternalStorageDirectory(), Dario.getInstance().getPackageName() + "/Screenshots");
    }


    /**
     * The destination is created or truncated. Both streams are closed only after the copy loop
     * completes.
     */
    public static void copy(InputStream inputStream, File dst) throws IOException {
        OutputStream out = new FileOutputStream(dst);

        byte buf[] = new byte[1024];
        int len;
        while ((len = inputStream.read(buf)) > 0)
            out.write(buf, 0, len);

        inputStream.close();
        out.close();
    }

    /**
     * Resolves src to a path through DarioResources, opens it, and copies it into the Share folder
     * under its last path segment. Returns null if the stream can't be opened or the copy fails.
     */
    public static File getAssetsShareCopyFile(DarioResources resources, String src) {
        String srcPath = resources.getFilePath(src);
        InputStream input;
        try {
            input = resources.getFileInputStreamFromPath(srcPath);
        } catch (IOException e) {
            DarioUtils.logE(e.toString());
            return null;
        }
        // Example: "img/share/pic.png" becomes "pic.png". The length check covers a path such as
        // "/", whose split yields an empty array, leaving the path unchanged.
        if (srcPath.contains("/")) {
            String[] pathArray = srcPath.split("/");
            if (pathArray.length > 0) {
                srcPath = pathArray[pathArray.length - 1];
            }
        }
        return getShareExternalFile(input, srcPath);
    }

    /**
     * Copies src to <external storage>/<package>/Share/<path>, creating the folder if needed; copy
     * closes src. Returns null on IOException.
     */
    public static File getShareExternalFile(InputStream src, String path) {
        File destFile = new File(Environment.getExternalStorageDirectory(), Dario.getInstance().getPackageName() + "/Share");
        if (!destFile.exists()) {
            destFile.mkdirs();
        }
        destFile = new File(destFile, path);
        // A leftover file of the same name is removed so the copy starts from a new file.
        if(destFile.exists()){
            destFile.delete();
        }
        try {
            copy(src, destFile);
        } catch (IOException e) {
            DarioUtils.logE(e.toString());
            return null;
        }
        return destFile;
    }

    /**
     * A null path is ignored; otherwise the call delegates to the File overload.
     */
    public static void eraseFileIfExist(String dest){
        if(dest!=null){
            eraseFileIfExist(new File(dest));
        }
    }

    /**
     * Returns false for a null path instead of throwing.
     */
    public static boolean fileExist(String filePath){
        if(filePath!=null){
           return new File(filePath).exists();
        }
        return false;
    }

    public static void eraseFileIfExist(File dest){
        if(dest!=null){
            if(dest.exists()){
                dest.delete();
            }
        }
    }

    /**
     * Only builds the reference; the file is neither created nor checked.
     */
    public static File getFileFromCacheDir(String fileName){
        return new File(Dario.getInstance().getCacheDir(), fileName);
    }

    /**
     * Stores sets of O in a file and reads them back, each operation running as a Callable on
     * DarioExecutors with TIME_TO_WAIT. Elements must be Serializable, or writeObject throws an
     * IOException and the write fails.
     */
    public static class ObjectReaderAndWriter<O>{
        /**
         * Returns a HashSet, so elements that are equal by equals collapse into one. A missing
         * file, unreadable content or a null executor result each give an empty set, never null.
         */
        public Set<O> readObjectsFromFile(final File file){
            Object result = DarioExecutors.runTaskOnExecutor(new Callable() {
                @Override
                public Object call() throws Exception {
                    Set<O> set = new HashSet<>();
                    // Reading stops at the end of the stream or on any error; what was read so far is returned
                    try (ObjectInputStream input = new ObjectInputStream(new FileInputStream(file))) {
                        O next = (O) input.readObject();
                        // A null object in the stream also ends the loop, so any objects after it
                        // are not read.
                        while(next!=null) {
                            set.add(next);
                            next = (O) input.readObject();
                        }
                    } catch (Exception e) {
                    }
                    return set;
                }
            },FileUtils.TIME_TO_WAIT);
            if(result != null)
                return (Set<O>) result;
            return new HashSet<>();
        }

        public Boolean writeFilesObjectsList(final Set<O> listOfObjects, final File fileToWrite, final boolean shouldAppend){
            Object result = DarioExecutors.runTaskOnExecutor(new Callable() {
                @Override
            public Object call() throws Exception {
                // a second stream header mid-file would end the reading there
                final boolean append = shouldAppend && fileToWrite.length() > 0;
                // When shouldAppend is set but the file is empty, the header is still written, so
                // the first batch starts a valid stream. Example: the first append to a 0-byte
                // file writes the header, and a second call sees length > 0 and writes a reset
                // marker instead.
                try(ObjectOutputStream output =
                            new ObjectOutputStream(
                                    new FileOutputStream(fileToWrite,shouldAppend)) {
                                @Override
                                protected void writeStreamHeader() throws IOException {
                                    // A reset marker in place of the header; ObjectInputStream
                                    // reads it mid-stream, so appended objects read back.
                                    if (append) {
                                        reset();
                                    } else {
                                        super.writeStreamHeader();
                                    }
                                }
                            }) {
                    for (O next : listOfObjects) {
                        output.writeObject(next);
                    }
                } catch (IOException io) {
                    DarioUtils.logException("cant write object file to dir",io);
                    // Deletes the whole file, including batches written by earlier appending
                    // calls, not just the failed write.
                    fileToWrite.delete();
                    return false;
                }
                return true;
                }
            },FileUtils.TIME_TO_WAIT);
            // A null executor result counts as failure.
            if(result == null)
                return false;
            return (Boolean) result;
        }
    }
}
