/*
 * Keeps a size-limited text log in the app's files directory and packages it for sharing.
 * writeLogToFile appends caller-tagged entries and trims the file once it passes 5 MiB, and
 * writeLogcatToFile feeds a logcat dump through it. sendLogs runs in order: it dumps logcat,
 * builds an encrypted zip in the files directory holding the log file plus copies of the files in
 * the databases directory and the .cblite files, then starts a send intent whose stream URI
 * reaches that zip through DarioLogFileProvider. showFieldsInfo and logMap are separate reflection
 * and Map debugging helpers.
 */
package com.cynevia.darioandroid.logging;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * Class for Dario's Logs
 * <p/>
 * For internal use only.
 */

public class DarioLogUtils {
    public static final String DARIO_LOGS_FILE_NAME = "DarioLogs";
    public static final String TAG = "DarioLogUtils";
    public static final String DARIO_CDB_FILE_END = ".cblite";
    public static final String DARIO_CDB_SECOND_FILE_END = ".cblite-journal";
    /**
     * The zip is written to the files directory under this name, which is also the path segment
     * sendLogs puts in the provider URI.
     */
    public static final String DARIO_ZIP_FILE_NAME = "logs.txt";
    public static final String ZIP_PASSWORD = "freedom";
    /**
     * Prefix for temporary copies of database files; it also becomes the start of each database
     * entry name in the zip.
     */
    public static final String DARIO_DB_COPY_FILE_NAME = "[db]";
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes; only a file strictly longer than this is trimmed.
     */
    private static final int MAX_LOG_FILE_SIZE = 5 * 1024 * 1024;

    /**
     * Throwing here also blocks instantiation through reflection.
     */
    private DarioLogUtils() {
        throw new AssertionError(DarioLogUtils.class.getSimpleName() + " - non-instantiable class");
    }

    /**
     * Write logs to file
     *
     * @param context context for access to internal storage
     * @param text    text for logs, which you want to write
     */
    public static void writeLogToFile(Context context, String text) {
        try {
            File logFile = new File(context.getFilesDir(), DARIO_LOGS_FILE_NAME);
            // Over the limit, this call only trims the file to its first third of lines; the given
            // text is not written on this call, and later calls append again.
            if(logFile.exists()&&logFile.length()>MAX_LOG_FILE_SIZE){
                transferContentFromFile(logFile);
            }
            else {
                // We get class name, method name and line number from which this method was called
                String className = Thread.currentThread().getStackTrace()[3].getClassName();
                // Keeps the simple class name, e.g. a.b.Foo gives Foo; with no dot lastIndexOf
                // returns -1, so the whole name is kept.
                className = className.substring(className.lastIndexOf(".") + 1);
                String methodName = Thread.currentThread().getStackTrace()[3].getMethodName();
                int lineNumber = Thread.currentThread().getStackTrace()[3].getLineNumber();
                // An entry reads like "<local date> : Foo.bar():42: text" followed by five spaces.
                String logText = new Date().toLocaleString() + " : "
                        + className + "." + methodName + "():" + lineNumber + ": " + text + "     ";
                writeToFile(logFile, logText);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Write logCat to logs file and writeLogToFile() then.
     *
     * @param context context for access to internal storage
     * @throws IOException
     */
    public static void writeLogcatToFile(Context context) throws IOException {
        StringBuilder log = new StringBuilder();
        Process process;
        BufferedReader bufferedReader;
        // logcat -d dumps the current buffer and exits, so the read loop ends at end of stream;
        // the whole dump then becomes one entry, subject to the same size check and caller header.
        process = Runtime.getRuntime().exec("logcat -d");
        bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

        String currentLine;
        while ((currentLine = bufferedReader.readLine()) != null) {
            log.append(currentLine).append("\n");
        }
        writeLogToFile(context, log.toString());

    }

    private static void writeToFile(File logFile, String logText) throws FileNotFoundException {
        // Opens in append mode, so entries accumulate, and the extra empty println leaves a blank
        // line after each entry; a failure to open propagates as FileNotFoundException.
        PrintStream printStream = new PrintStream(new FileOutputStream(logFile.getAbsoluteFile(), true));
        printStream.println(logText);
        printStream.println("");
        printStream.close();

    }

    /**
     * Get one third part of logs text from the begin and write it back to buffer
     * for decrease log file size and keep some logs
     */
    private static void transferContentFromFile(File logFile) throws IOException {
        // The whole file is read into memory before it is deleted and rewritten.
        FileReader fileReader = new FileReader(logFile.getAbsoluteFile());
        LineNumberReader logFileReader = new LineNumberReader(fileReader);
        String line;
        ArrayList<String> lines = new ArrayList<>();
        while ((line = logFileReader.readLine()) != null) {
            lines.add(line);
        }
        logFile.delete();
        if (lines.size() != 0) {
            StringBuilder partOfLines = new StringBuilder();
            // Integer division keeps the oldest lines, since entries are appended at the end: 10
            // lines keep 3, and fewer than 3 lines keep none, though an empty entry is still
            // written.
            for (int i = 0; i < lines.size() / 3; i++) {
                partOfLines.append(lines.get(i)).append("\n");
            }
            writeToFile(logFile, partOfLines.toString());
        }
        logFileReader.close();
    }

    /**
     * Compress log file and database files to one file and share them
     */
    public static void sendLogs() {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        Dario dario = Dario.getInstance();
        // Uses the foreground activity when available; otherwise the Dario object serves as the
        // Context, and NEW_TASK is needed because an activity is then started from outside an
        // activity.
        Context context = dario.getMainActivityIfAvailable();
        if(context == null) {
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context = dario;
        }
        String emailAddress = dario.getDarioResources().getString(R.string.send_logs_recipient);
        emailIntent.setType("plain/text");
        try {
            // The logcat dump is written before zipping so that it ends up inside the archive; a
            // failure is only printed and the zip is still built.
            writeLogcatToFile(context);
        } catch (IOException e) {
            e.printStackTrace();
        }
        createZipFile(context);
        if (emailAddress != null) emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailAddress});
        // This URI resolves through DarioLogFileProvider to getFilesDir()/logs.txt, the file
        // createZipFile has just written.
        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + DarioLogFileProvider.AUTHORITY + "/" + DARIO_ZIP_FILE_NAME));
        context.startActivity(emailIntent);
    }

    /**
     * Create zip file with password, add logs file and database files
     */
    private static void createZipFile(Context context) {
        ZipFile zipFile;
        File logFileZip = new File(context.getFilesDir(), DARIO_ZIP_FILE_NAME);
        // Deleting first makes each run start from an empty archive rather than adding to the
        // previous one.
        logFileZip.delete();
        try {
            zipFile = new ZipFile(logFileZip);
            File logsFile = new File(context.getFilesDir(), DARIO_LOGS_FILE_NAME);

            // One parameter set, password-protected standard zip encryption with maximum deflate
            // compression, is reused for the log file and every database copy.
            ZipParameters parameters = new ZipParameters();
            parameters.setPassword(ZIP_PASSWORD);
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_ULTRA);
            zipFile.addFile(logsFile, parameters);
            zipFile.setPassword(ZIP_PASSWORD);

            // Reached only if adding the log file succeeded; a ZipException there skips both
            // database exports, which catch their own errors.
            exportDatabase(context, zipFile, parameters);
            exportCouchDatabase(context,zipFile,parameters);

        } catch (ZipException e) {
            e.printStackTrace();
        }
    }

    /**
     * Create copy of database and insert in zip file
     */
    public static void exportDatabase(Context context, ZipFile zipFile, ZipParameters parameters) {
        try {
            // Environment.getDataDirectory() is /data, so this resolves to
            // /data/data/<package>/databases.
            File sd = Environment.getDataDirectory();

            final String PATH = "/data/" + context.getPackageName() + "/databases";
            File workDirectory = new File(sd, PATH);

            File[] fileArray = workDirectory.listFiles();
            // listFiles returns null when the directory is missing or unreadable, and then nothing
            // is added.
            if (fileArray != null) {
                //noinspection ForLoopReplaceableByForEach
                for (int i = 0; i < fileArray.length; i++) {
                    File dbFile = fileArray[i];
                    // Copying under the prefix gives the zip entry its name, e.g. app.db is stored
                    // as [db]app.db, and the temporary copy is deleted right after it is added.
                    File copyFile = new File(context.getFilesDir(), DARIO_DB_COPY_FILE_NAME + dbFile.getName());
                    if (dbFile.exists()) {
                        FileChannel src = new FileInputStream(dbFile).getChannel();
                        FileChannel dst = new FileOutputStream(copyFile).getChannel();
                        dst.transferFrom(src, 0, src.size());
                        src.close();
                        dst.close();
                        zipFile.addFile(copyFile, parameters);
                        copyFile.delete();
                    }
                }
            }
        } catch (Exception e) {
            // One failure stops the remaining files but leaves entries already added in the zip.
            e.printStackTrace();
        }
    }

    /**
     * Create copy of couch database and insert in zip file
     */
    private static void exportCouchDatabase(Context context, ZipFile zipFile, ZipParameters parameters) {
        try {
            // Only the top level of the files directory is scanned; the array is a snapshot, so
            // the [db] copies created in this loop, which also end in .cblite, are never visited.
            File[] fileArray = context.getFilesDir().listFiles();
            if (fileArray != null) {
                //noinspection ForLoopReplaceableByForEach
                for (int i = 0; i < fileArray.length; i++) {
                    File dbFile = fileArray[i];
                    // Both suffixes are tested because .cblite-journal does not end with .cblite.
                    if (dbFile.getName().endsWith(DARIO_CDB_SECOND_FILE_END) ||
                            dbFile.getName().endsWith(DARIO_CDB_FILE_END)) {
                        File copyFile = new File(context.getFilesDir(), DARIO_DB_COPY_FILE_NAME + dbFile.getName());

                        // Skips a file that disappeared between listing and copying.
                        if (dbFile.exists()) {
                            FileChannel src = new FileInputStream(dbFile).getChannel();
                            FileChannel dst = new FileOutputStream(copyFile).getChannel();
                            dst.transferFrom(src, 0, src.size());
                            src.close();
                            dst.close();
                            zipFile.addFile(copyFile, parameters);
                            copyFile.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param object An object to get fields info
     * @return String with all fields info - names and values
     */
    public static String showFieldsInfo(Object object) {

        // Only fields declared on the runtime class are read, not inherited ones, and static
        // fields are skipped; output looks like "count: 3; name: null; ".
        Field[] fields = object.getClass().getDeclaredFields(); // Get All fields from an object
        StringBuilder builder = new StringBuilder();
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            // Lets private fields be read; an IllegalAccessException from field.get is reported as
            // a FAIL entry instead.
            field.setAccessible(true); // Get access to all fields
            //noinspection CatchMayIgnoreException
            if (!Modifier.isStatic(field.getModifiers())) {
                try {
                    builder.append(field.getName())
                            .append(": ")
                            .append((field.get(object) == null) ? "null" : field.get(object).toString());

                } catch (IllegalAccessException e) {
                    builder.append("FAIL: ")
                            .append(field.getName())
                            .append(": ").append(e.getMessage());
                }
                builder.append("; ");
            }
        }
        return builder.toString();
    }

    public static void logMap(Map<?, ?> inappTempParam, String tag) {
        // A null map logs a marker line instead of throwing.
        if (inappTempParam == null) {
            Log.d(tag, "~~~~~~ log Map ( Map is NULL ) ~~~~~~~");
            return;
        }
        Log.d(tag, "~~~~~~ log Map ( " + inappTempParam.size() + ") ~~~~~~~");
        for (Map.Entry<?, ?> entry : inappTempParam.entrySet()) {

            Object item = entry.getKey();
            Object listValueObject = entry.getValue();
            // Each entry logs as key: value plus the value's simple class name, e.g. "id: 7;
            // <Integer>"; null values get no type suffix.
            Log.d(tag, item + ": " + listValueObject +
                    ((listValueObject == null) ? "" : "; <" + listValueObject.getClass().getSimpleName() + ">"));
        }
    }
}
