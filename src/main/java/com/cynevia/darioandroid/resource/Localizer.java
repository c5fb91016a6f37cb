/*
 * Keeps the app's localized resources in integer-named revision directories under localres in the
 * app files dir, each holding a JSON "lang" array plus any files that array references. At
 * construction initLocaleResources keeps only the highest revision directory, or rebuilds from the
 * bundled asset copy, and ldir ends up pointing at the active revision. checkLocalizationUpdates
 * asks the server for change records and reports a target revision with its messages.
 * pullNewLocaleResources then downloads the lang file into a new revision directory and fetches
 * each referenced file in turn through a callback chain of handleLocalizationRecord and
 * execFileRetrieval, broadcasting progress. progressValue doubles as a busy flag: -1 means idle,
 * and each finishing path of a pull resets it. initLocale fills a Locale's maps from the lang
 * file, picking per entry the variant for language and region via getLocaleKey, and caches them as
 * five JSON files in ldir that restoreLocale reads back on later calls.
 */
package com.cynevia.darioandroid.resource;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.communication.DarioLocalizationHttpApi;
import com.cynevia.darioandroid.communication.IResultHandler;
import com.cynevia.darioandroid.logging.DarioLogUtils;
import com.cynevia.darioandroid.notifications.loc.DarioNotificationLocProgressChange;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Localizer {
    private static final String LOG_TAG = "Localizer";

    /**
     * Member holding an entry's identifier; initLocale, initOptionsRecord and the key lookups read
     * it as the map key.
     */
    private static final String ITEM_KEY_KEY = "@key";

    /**
     * Entry kinds: initLocale and initOptionsRecord test text, list, options and file in this
     * order, so an entry carrying several of them is stored only under the first.
     */
    private static final String ITEM_KEY_TEXT = "text";

    private static final String ITEM_KEY_LIST = "list";

    private static final String ITEM_KEY_OPTIONS = "options";

    private static final String ITEM_KEY_FILE = "file";

    /**
     * Holds a localized fallback; putDafault stores it for list and options entries, and
     * getLocalDefaultsOfKey reads it straight from the lang file.
     */
    private static final String ITEM_KEY_DEFAULT = "default";

    /**
     * Used for both asset paths, which need a forward slash, and File paths.
     */
    public static final String PATH_SEPARATOR = "/";

    /**
     * Folder name used both under the files dir and inside the assets; its children are named by
     * integer revisions.
     */
    public static final String LOCAL_RES_DIR = "localres";
    public static final String LOCAL_RES_LANG_FILE = "lang";
    /**
     * revision number of local resources
     */
    public static final String LOCAL_RES_REV = "119";

    /**
     * A single path or an array of paths to extra files that are only downloaded during a pull;
     * they never enter a Locale's maps.
     */
    private static final String ITEM_KEY_RESOURCES = "resources";

    /**
     * Each change record carries info.message, a localized object that becomes the text of its
     * update message.
     */
    private static final String ITEM_KEY_INFO = "info";

    private static final String ITEM_KEY_MESSAGE = "message";

    private static final String ITEM_KEY_REVISION = "rev";

    /**
     * Optional server timestamp of a change record, compared with the modified time kept in the
     * preferences.
     */
    private static final String SERVER_MODIFIED_TIME = "modified";

    public static final String LOCAL_FILES_DIR = "updated-files";

    private Dario app;
    /**
     * Bundled assets, used for the seed lang file and for copying unchanged files of the bundled
     * revision.
     */
    protected AssetManager adir;
    protected File cdir;
    /**
     * Active revision directory; the "0" placeholder set in the constructor is replaced by
     * initLocaleResources or restoreLocalRes.
     */
    protected File ldir;

    /**
     * Shared by checks and pulls; cancelUpdate cancels it, so each run calls resume() before its
     * first request.
     */
    DarioLocalizationHttpApi http;

    /**
     * -1 means idle; 0 and up means a pull is running and holds the last broadcast step.
     */
    private volatile int progressValue = -1;

    /**
     * Matches only a directory named localres, so listing the files dir with it yields zero or one
     * entry.
     */
    private final FileFilter localResFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            if (pathname.isDirectory() && pathname.getName().equals(LOCAL_RES_DIR)) {
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Accepts only directories whose name parses as an int, e.g. "121" passes while "tmp" or a
     * plain file named "121" does not.
     */
    private final FileFilter resVerFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            try {
                Integer.valueOf(pathname.getName());
                if (pathname.isDirectory()) {
                    return true;
                } else {
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }
        }
    };

    /**
     * Set by cancelUpdate and cleared at the start of each pull; the chain checks it after the
     * lang file arrives and before each file step.
     */
    private volatile boolean isUpdateCanceled;

    protected Localizer(Dario dario) {
        app = dario;

        adir = app.getAssets();
        cdir = app.getFilesDir();

        // Placeholder until initLocaleResources picks the real revision.
        ldir = new File(cdir, LOCAL_RES_DIR + PATH_SEPARATOR + "0");

        http = new DarioLocalizationHttpApi();

        // Must run after adir and cdir are set, since it lists cdir and may copy from the assets.
        initLocaleResources();
    }

    /**
     * Returns without calling the callback while a pull is running. Otherwise it passes the
     * caller's revision to getChanges and hands the callback either metadata for a newer state or
     * null.
     */
    public void checkLocalizationUpdates(final String lang, final String reg, final Integer currentRevision, final ICheckUpdatesHandler callback) {
        synchronized (this) {
            if (progressValue >= 0) {
                return;
            }
        }
        http.resume();
        http.getChanges(currentRevision, true, new IGetChangesHandler() {
            @Override
            public void process(JsonArray records) {
                if (records != null && records.size() > 0) {
                    ArrayList<LocalizationUpdateMessage> messages = new ArrayList<>();
                    // revision and currentModifiedTime advance with each kept record;
                    // readCurrentModifiedTime keeps the stored baseline for the final comparison.
                    int revision = currentRevision.intValue();
                    long currentModifiedTime = Dario.getInstance().getPreferences().getModifiedTime();
                    long readCurrentModifiedTime = Dario.getInstance().getPreferences().getModifiedTime();
                    // A record without a readable "modified" keeps the previous record's value, or
                    // -1 before any record had one.
                    long modificationDate = -1L;
                    for (int i = 0; i < records.size(); i++) {
                        int r = ((JsonObject) records.get(i)).getAsJsonPrimitive(ITEM_KEY_REVISION).getAsInt();
                        try {
                            modificationDate = ((JsonObject) records.get(i)).getAsJsonPrimitive(SERVER_MODIFIED_TIME).getAsLong();
                        } catch (Exception e) {
                        }
                        // A record is skipped only when neither its revision nor its time is
                        // newer, e.g. with revision 5 and stored time 1000, rev 5 at 1200 is kept
                        // and rev 4 at 900 is skipped.
                        if (r <= revision && modificationDate <= currentModifiedTime) {
                            continue;
                        }
                        LocalizationUpdateMessage message = new LocalizationUpdateMessage(r, getLocalizedString(lang, reg, ((JsonObject) records.get(i)).getAsJsonObject(ITEM_KEY_INFO).getAsJsonObject(ITEM_KEY_MESSAGE)));
                        messages.add(message);
                        // The last kept record sets both values, not the largest one.
                        revision = r;
                        currentModifiedTime = modificationDate;
                    }
                    // Reports an update if the revision or the time grew; the time is saved as a
                    // temporary value only when a record supplied one.
                    if (revision > currentRevision.intValue() || currentModifiedTime > readCurrentModifiedTime) {
                        if (currentModifiedTime != -1L) {
                            Dario.getInstance().getPreferences().setTempModifiedTime(currentModifiedTime);
                        }
                        callback.process(new LocalizationUpdateMetadata(revision, messages));
                    } else {
                        callback.process(null);
                    }
                } else {
                    callback.process(null);
                }
            }
        });
    }
    
    /**
     * Writes a log line, then does all work on a new thread and returns at once; the callback
     * later gets exactly one handleSuccess or handleError, except when a pull is already busy, in
     * which case nothing is reported.
     */
    public void pullNewLocaleResources(final Integer newRevision, final IResultHandler callback) {
        DarioLogUtils.writeLogToFile(app, "pull new locale resources revision "+newRevision);
        new Thread("Localization update thread"){
            public void run() {
                synchronized(this) {
                    if (progressValue >= 0) {
                        return;
                    }
                    isUpdateCanceled = false;
                    // Marks the pull busy by moving progressValue to 0 and broadcasts 0 of 100.
                    setSyncProgress(0, 100);
                }
                http.resume();
                http.getLocalizationFile(newRevision, new IGetLocalizationFileHandler() {
                    @Override
                    public void process(JsonArray locale) {
                        // Checked once the lang file request completes; nothing has been written
                        // to disk yet at this point.
                        if (isUpdateCanceled) {
                            callback.handleError(new LocUpdateCanceledException());
                            synchronized (this) {
                                progressValue = -1;
                            }
                            return;
                        }
                        if (locale != null && locale.size() > 0) {
                            DarioUtils.log("received lang file (" + locale.size() + " records)");
                            DarioLogUtils.writeLogToFile(app, "received lang file (" + locale.size() + " records)");

                            // Target is localres/<newRevision>, wiped first so leftovers from an
                            // earlier failed attempt cannot mix with the new files.
                            File newLDir = new File(cdir, LOCAL_RES_DIR + "/" + String.valueOf(newRevision));
                            FileUtils.deleteRecursively(newLDir);
                            newLDir.mkdirs();
                            FileWriter writer;
                            File file = new File(newLDir, LOCAL_RES_LANG_FILE);
                            try {
                                // The raw array is saved unchanged, in the same format initLocale
                                // and the key lookups parse later.
                                writer = new FileWriter(file);
                                writer.write(locale.toString());
                                writer.flush();
                                writer.close();

                                // Gathers every path from "file", either an object of per-locale
                                // paths or a single string, and from "resources", an array or a
                                // single string; duplicates are kept and fetched again.
                                ArrayList<String> pathsList = new ArrayList<String>();
                                for (int i = 0; i < locale.size(); i++) {
                                    JsonObject keyValuePar = (JsonObject) locale.get(i);
                                    if (keyValuePar.has(ITEM_KEY_FILE)) {
                                        JsonElement value = keyValuePar.get(ITEM_KEY_FILE);
                                        if (value.isJsonObject()) {
                                            JsonObject valueObject = (JsonObject) value;
                                            Set<Map.Entry<String, JsonElement>> valObjectSet = valueObject.entrySet();
                                            for (Map.Entry<String,JsonElement> entry : valObjectSet) {
                                                // Every locale variant is queued, not only the one
                                                // for the current language.
                                                addLocalizationPath(pathsList, newLDir, entry.getValue().getAsString());
                                            }
                                        } else {
                                            addLocalizationPath(pathsList, newLDir, value.getAsString());
                                        }
                                    }
                                    if (keyValuePar.has(ITEM_KEY_RESOURCES)) {
                                        JsonElement value = keyValuePar.get(ITEM_KEY_RESOURCES);
                                        if (value.isJsonArray()) {
                                            JsonArray valueArray = (JsonArray) value;
                                            for (int j = 0; j < valueArray.size(); j++) {
                                                JsonElement subElement = valueArray.get(j);
                                                addLocalizationPath(pathsList, newLDir, subElement.getAsString());
                                            }
                                        } else {
                                            addLocalizationPath(pathsList, newLDir, value.getAsString());
                                        }
                                    }
                                }
                                // Starts the asynchronous chain at index 0; the outcome is
                                // reported by the chain, not here.
                                handleLocalizationRecord(http, newRevision, newLDir, pathsList, 0, callback);
                            } catch (Throwable throwable) {
                                FileUtils.deleteRecursively(newLDir);
                                callback.handleError(new LocUpdateLangFileFetchException(app.getDarioResources().getString(R.string.loc_upd_fail_get_loc_file_msg)));
                                synchronized (this) {
                                    progressValue = -1;
                                }
                                DarioUtils.logException("", throwable);
                            }
                        } else {
                            callback.handleError(new LocUpdateLangFileFetchException(app.getDarioResources().getString(R.string.loc_upd_fail_get_loc_file_msg)));
                            synchronized (this) {
                                progressValue = -1;
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Rejects paths that resolve outside baseDir. With base /f/localres/120, "../119/lang" becomes
     * /f/localres/119/lang and "../1200/x" becomes /f/localres/1200/x; neither starts with
     * "/f/localres/120/", so both throw, and the trailing separator is what stops the sibling
     * 1200.
     */
    private static void addLocalizationPath(ArrayList<String> paths, File baseDir, String path) throws IOException {
        String basePath = baseDir.getCanonicalPath() + File.separator;
        if (!new File(baseDir, path).getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Localization file path outside of resource directory: " + path);
        }
        paths.add(path);
    }

    /**
     * Broadcasts on the calling thread, which during a pull is whichever thread runs the HTTP
     * callback.
     */
    private synchronized void setSyncProgress(int progress, int maxValue) {
        progressValue = progress;
            Dario.getNotificationManager().broadcast(new DarioNotificationLocProgressChange(progress, maxValue));
    }

    /**
     * Does not reset progressValue; the running chain notices the flag, deletes its directory,
     * reports LocUpdateCanceledException and goes idle itself.
     */
    public synchronized void cancelUpdate() {
        isUpdateCanceled = true;
        http.cancel();
    }

    /**
     * One step of the download loop: each completed file calls back here with the next index, so
     * the recursion depth grows with the number of files.
     */
    private void handleLocalizationRecord(final DarioLocalizationHttpApi hppt, final Integer newRevision, final File newLDir, final ArrayList<String> paths, final Integer currentIndex, final IResultHandler callback) {
        if (isUpdateCanceled) {
            FileUtils.deleteRecursively(newLDir);
            callback.handleError(new LocUpdateCanceledException());
            synchronized (this) {
                progressValue = -1;
            }
            return;
        }
        // An empty path list goes straight to success.
        if (currentIndex.intValue() < paths.size()) {
            DarioUtils.log("file #" + (currentIndex + 1) + " out of " + paths.size() + "...");
            DarioLogUtils.writeLogToFile(app, "handleLocalizationRecord file #" + (currentIndex + 1) + " out of " + paths.size() + "...");
            execFileRetrieval(hppt, newRevision, newLDir, paths, currentIndex, paths.get(currentIndex), callback);
        } else {
            callback.handleSuccess();
            synchronized (this) {
                progressValue = -1;
            }
        }
    }

    /**
     * Fetches one path and routes the result through execHandler, which either advances the chain
     * or ends it with an error.
     */
    private void execFileRetrieval(final DarioLocalizationHttpApi http, final Integer newRevision, final File newLDir, final ArrayList<String> paths, final Integer currentIndex, final String path, final IResultHandler callback) {

        // The active revision is read from ldir's name; a non-numeric name gives null, which is
        // passed on to getSpecificFile and used in the copy paths.
        String strCurentRes = ldir.getName();
        Integer currentRevision;
        try {
            currentRevision = Integer.valueOf(strCurentRes);
        } catch (Exception e) {
            DarioUtils.log("Can't parse current revision number from String(" + strCurentRes + ") to Integer");
            currentRevision = null;
        }
        final Integer currentRevisionFinal = currentRevision;

        final IGetSpecificFileHandler execHandler = new IGetSpecificFileHandler() {
            @Override
            public void process(IGetSpecificFileHandlerResult result) {
                boolean isFileCopiedSuccessfully = false;
                switch (result) {
                    // SUCCESS counts as done with no copying here.
                    case SUCCESS:
                        isFileCopiedSuccessfully = true;
                        break;
                    // FILE_NOT_CHANGED means the file is reused from the active revision: from the
                    // assets when that revision is the bundled one, otherwise from its directory
                    // under cdir.
                    case FILE_NOT_CHANGED:
                        if (isLocalizationInAssetsDir()) {
                            // An asset-relative path, resolved through adir rather than the file
                            // system.
                            File sourceFile = new File(LOCAL_RES_DIR + PATH_SEPARATOR + String.valueOf(currentRevisionFinal), path);
                            File destinationFile = new File(cdir, LOCAL_RES_DIR + PATH_SEPARATOR + String.valueOf(newRevision) + PATH_SEPARATOR + path);
                            // The path may contain subfolders, so the parent chain is created
                            // first.
                            destinationFile.getParentFile().mkdirs();
                            isFileCopiedSuccessfully = FileUtils.copyLocalizationFileFromAssets(sourceFile, destinationFile, adir);
                        } else {
                            File newLocaleDir = new File(cdir, LOCAL_RES_DIR + "/" + String.valueOf(newRevision));
                            File oldLocaleDir = new File(cdir, LOCAL_RES_DIR + "/" + String.valueOf(currentRevisionFinal));
                            File toFile = new File(newLocaleDir, path);
                            File fromFile = new File(oldLocaleDir, path);
                            // If the old file is missing, the flag stays false and the pull fails
                            // for this path.
                            if (fromFile.exists()) {
                                if (!newLocaleDir.exists()) {
                                    newLocaleDir.mkdirs();
                                }

                                try {
                                    FileUtils.copyFolder(fromFile, toFile);
                                    isFileCopiedSuccessfully = true;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                DarioUtils.log("process: from revision = " + String.valueOf(currentRevisionFinal) + " to revision = " + String.valueOf(newRevision) + ", result = " + result + ", path = " + path + ", isFileCopiedSuccessfully = " + isFileCopiedSuccessfully);

                if (isFileCopiedSuccessfully) {
                    // Progress maximum is the path count plus two, e.g. with 3 paths the
                    // broadcasts go 1/5, 2/5, 3/5.
                    setSyncProgress(currentIndex + 1, paths.size() + 2);
                    handleLocalizationRecord(http, newRevision, newLDir, paths, currentIndex + 1, callback);
                } else {
                    // Any failed file removes the whole new revision directory; the error becomes
                    // a cancel error if the flag was set, otherwise a fetch error naming the path.
                    FileUtils.deleteRecursively(newLDir);
                    callback.handleError(isUpdateCanceled ?
                            new LocUpdateCanceledException() :
                            new LocUpdateSpecFileFetchException(app.getDarioResources().getString(R.string.loc_upd_fail_get_spec_file_msg) + " " + path)
                    );
                    synchronized (this) {
                        progressValue = -1;
                    }
                }
            }
        };

        // For "img/logo.png" on a 240 dpi screen the first request asks for "img/hdpi/logo.png";
        // on screens with no suffix both requests use the same path.
        if (isFileImage(path)) {
            // try the resolution-specific image first, fall back to the plain path
            http.getSpecificFile(fixPathForResolution(app, path), path, newLDir, newRevision, currentRevisionFinal, new IGetSpecificFileHandler() {
                @Override
                public void process(IGetSpecificFileHandlerResult result) {
                    // Only results other than SUCCESS and FILE_NOT_CHANGED trigger the second
                    // request, whose result goes straight to execHandler.
                    if (result != IGetSpecificFileHandlerResult.SUCCESS && result != IGetSpecificFileHandlerResult.FILE_NOT_CHANGED) {
                        http.getSpecificFile(path, path, newLDir, newRevision, currentRevisionFinal, execHandler);
                    } else {
                        execHandler.process(result);
                    }
                }
            });
        } else {
            http.getSpecificFile(path, path, newLDir, newRevision, currentRevisionFinal, execHandler);
        }

    }

    /**
     * True when ldir's name equals LOCAL_RES_REV as a number, and also when either fails to parse;
     * e.g. "119" gives true, "121" false, "abc" true.
     */
    private boolean isLocalizationInAssetsDir() {
        boolean isCurrentLocaleEqualsAssetsLocale = true;
        String currentDir = ldir.getName();
        Integer assetsLocaleInt = null;
        Integer currentDirInt = null;
        try {
            assetsLocaleInt = Integer.parseInt(Localizer.LOCAL_RES_REV);
            currentDirInt = Integer.parseInt(currentDir);
        } catch (NumberFormatException e) {
            DarioUtils.log("Couldn't parse curren localization string as Integer. currentDir = " + currentDirInt + " , LOCAL_RES_REV = " + Localizer.LOCAL_RES_REV);
            return isCurrentLocaleEqualsAssetsLocale;
        }
        if (assetsLocaleInt != null && !assetsLocaleInt.equals(currentDirInt)) {
            isCurrentLocaleEqualsAssetsLocale = false;
        }
        return isCurrentLocaleEqualsAssetsLocale;
    }

    /**
     * Inserts the density folder before the file name, e.g. "a/b/pic.png" on xhdpi becomes
     * "a/b/xhdpi/pic.png", and "pic.png" becomes "xhdpi/pic.png" because lastIndexOf gives -1; an
     * empty suffix returns the path unchanged.
     */
    public static String fixPathForResolution(Context context, String path) {
        String result = path;
        String pathWithoutLastSegment = path.substring(0, path.lastIndexOf(PATH_SEPARATOR) + 1);
        String fileName = path.substring(path.lastIndexOf(PATH_SEPARATOR) + 1, path.length());

        String pathResolutionSuffix = getPathResolutionSuphix(context);

        if (pathResolutionSuffix.length() > 0) {
            result = pathWithoutLastSegment + pathResolutionSuffix + PATH_SEPARATOR + fileName;
        }

        return result;
    }

    /**
     * Matches densities exactly: only 160, 240 and 320 give a folder name; 120 and any other
     * value, such as 480, give "".
     */
    public static String getPathResolutionSuphix(Context context) {
        String result = "";

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);

        int densityDpi = metrics.densityDpi;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW: //DisplayMetrics.DENSITY_LOW  =  120
                break;
            case DisplayMetrics.DENSITY_MEDIUM: //DisplayMetrics.DENSITY_MEDIUM = 160
                result = "mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH: //DisplayMetrics.DENSITY_HIGH   =  240
                result = "hdpi";
                break;
                    case DisplayMetrics.DENSITY_XHIGH: //DisplayMetrics.DENSITY_XHIGH = 320
                result = "xhdpi";
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Case-sensitive suffix check: only all-lowercase or all-uppercase extensions match, so
     * "x.Png" is not an image.
     */
    public static boolean isFileImage(String path) {
        return (path.endsWith(".png") || path.endsWith(".PNG") ||
                path.endsWith(".jpg") || path.endsWith(".JPG") ||
                path.endsWith(".jpeg") || path.endsWith(".JPEG") ||
                path.endsWith(".bmp") || path.endsWith(".BMP")
        );
    }

    /**
     * Example with LOCAL_RES_REV 119 and revision folders 119 and 121: 121 is kept, 119 is deleted
     * and ldir becomes localres/121. That is final only when 121 beats the bundled number and the
     * environment check fails; otherwise localres is dropped and rebuilt from the assets.
     */
    protected void initLocaleResources() {
        File[] files = cdir.listFiles(localResFilter);

        // Zero matches means localres does not exist yet; the loop below then deletes nothing and
        // the assets are copied.
        if (files.length == 1) {
            DarioUtils.log("only 1 file in localization dir");
            File[] revisionDirs = files[0].listFiles(resVerFilter);
            // A localres without numeric subfolders is not deleted; the asset copy is simply added
            // into it.
            if (revisionDirs.length > 0) {
                // Starting at 0 means only positive revision names can win; a lone folder "0"
                // gives maxRes 0.
                Integer maxRes = 0;
                for (File file : revisionDirs) {
                    Integer curInt = Integer.valueOf(file.getName());
                    if (curInt > maxRes.intValue()) {
                        maxRes = curInt;
                    }
                }
                String curentResver = maxRes.toString();
                for (File file : revisionDirs) {
                    if (!file.getName().equals(curentResver)) {
                        FileUtils.deleteRecursively(file);
                    }
                }
                ldir = new File(cdir, LOCAL_RES_DIR + PATH_SEPARATOR + curentResver);
                // If the bundled number fails to parse, 0 is used, so any positive downloaded
                // revision counts as newer.
                int localResRevisionNumberOnCompile = 0;
                try {
                    localResRevisionNumberOnCompile = Integer.parseInt(LOCAL_RES_REV);
                } catch (NumberFormatException e) {
                }
                if (maxRes.intValue() > localResRevisionNumberOnCompile &&
                        !Dario.ENVIRONMENT.isMagicLocalizationRevisionCheckPassed(maxRes)
                        ) {
                    return;
                } else {
                    // drop the whole local resources directory; it is rebuilt from assets below
                    for (File file : files) {
                        FileUtils.deleteRecursively(file);
                    }
                }
            }
        } else {
            for (File file : files) {
                FileUtils.deleteRecursively(file);
            }
        }

        // Reached on every path except the early return that keeps a newer downloaded revision.
        restoreLocalRes();
    }

    /**
     * Uses the cache when restoreLocale succeeds; otherwise builds strings, arrays, options and
     * files from the array, keeping each entry's default under its own key, and writes the cache.
     * File entries whose localized value is null are skipped.
     */
    protected void initLocale(JsonArray locale, String l, String r, Locale loc) {
        if (!restoreLocale(loc)) {
            JsonObject keyValuePar = null;
            for (int i = 0; i < locale.size(); i++) {
                keyValuePar = (JsonObject) locale.get(i);
                if (keyValuePar.has(ITEM_KEY_TEXT)) {
                    loc.strings.put(keyValuePar.getAsJsonPrimitive(ITEM_KEY_KEY).getAsString(), getLocalizedString(l, r, keyValuePar.get(ITEM_KEY_TEXT)));
                } else if (keyValuePar.has(ITEM_KEY_LIST)) {
                    loc.arrays.put(keyValuePar.getAsJsonPrimitive(ITEM_KEY_KEY).getAsString(), getLocalizedArray(l, r, keyValuePar.get(ITEM_KEY_LIST)));
                    putDafault(l, r, keyValuePar, keyValuePar.getAsJsonPrimitive(ITEM_KEY_KEY).getAsString(), loc.defaults);
                } else if (keyValuePar.has(ITEM_KEY_OPTIONS)) {
                    loc.options.put(keyValuePar.getAsJsonPrimitive(ITEM_KEY_KEY).getAsString(), initOptionsRecord(keyValuePar.getAsJsonArray(ITEM_KEY_OPTIONS), l, r));
                    putDafault(l, r, keyValuePar, keyValuePar.getAsJsonPrimitive(ITEM_KEY_KEY).getAsString(), loc.defaults);
                } else if (keyValuePar.has(ITEM_KEY_FILE)) {
                    String value = getLocalizedString(l, r, keyValuePar.get(ITEM_KEY_FILE));
                    if (value != null) {
                        loc.files.put(keyValuePar.getAsJsonPrimitive(ITEM_KEY_KEY).getAsString(), value);
                    }
                }
            }

            // Writes the cache that lets the next call return through restoreLocale; clearLocale
            // deletes it.
            persistLocale(loc);
        }
    }

    /**
     * Builds a nested, order-preserving map for an options array. Defaults of nested list and
     * options entries go into the same map under the literal key "default", so with two such
     * entries the later one replaces the earlier.
     */
    private LinkedHashMap<String,Object> initOptionsRecord( JsonArray optValue, String l, String r) {
        LinkedHashMap<String,Object> option = new LinkedHashMap<String, Object>();
        JsonObject optKeyValuePar;
        for (int i = 0; i < optValue.size(); i++) {
            optKeyValuePar = (JsonObject) optValue.get(i);
            if (optKeyValuePar.has(ITEM_KEY_TEXT)) {
                option.put(optKeyValuePar.getAsJsonPrimitive(ITEM_KEY_KEY).getAsString(), getLocalizedString(l, r, optKeyValuePar.get(ITEM_KEY_TEXT)));
            } else if (optKeyValuePar.has(ITEM_KEY_LIST)) {
                option.put(optKeyValuePar.getAsJsonPrimitive(ITEM_KEY_KEY).getAsString(), getLocalizedArray(l, r, optKeyValuePar.get(ITEM_KEY_LIST)));
                putDafault(l, r, optKeyValuePar, ITEM_KEY_DEFAULT, option);
            } else if (optKeyValuePar.has(ITEM_KEY_OPTIONS)) {
                option.put(optKeyValuePar.getAsJsonPrimitive(ITEM_KEY_KEY).getAsString(), initOptionsRecord(optKeyValuePar.getAsJsonArray(ITEM_KEY_OPTIONS), l, r));
                putDafault(l, r, optKeyValuePar, ITEM_KEY_DEFAULT, option);
            } else if (optKeyValuePar.has(ITEM_KEY_FILE)) {
                String value = getLocalizedString(l, r, optKeyValuePar.get(ITEM_KEY_FILE));
                if (value != null) {
                    option.put(optKeyValuePar.getAsJsonPrimitive(ITEM_KEY_KEY).getAsString(), value);
                }
            }
        }
        return option;
    }

    /**
     * Parses the lang file of the active revision and delegates to the array overload; any
     * exception is printed and loc keeps whatever it held.
     */
    protected void initLocale(String l, String r, Locale loc) {
        if (!restoreLocale(loc)) {
                FileReader reader = null;
                try {
                    JsonParser parser = new JsonParser();
                    reader = new FileReader(new File(ldir, LOCAL_RES_LANG_FILE));
                    JsonArray locale = parser.parse(reader).getAsJsonArray();
                    initLocale(locale, l, r, loc);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
        }
    }

    /**
     * Reads and parses the lang file on every call and returns the localized default of the first
     * entry with key k that has one. A non-object row, or a default that is not an object, ends in
     * an exception that is logged and gives null.
     */
    public String getLocalDefaultsOfKey(String l, String r, String k) {
        FileReader reader = null;
        String result = null;
        try {
            JsonParser parser = new JsonParser();
            reader = new FileReader(new File(ldir, LOCAL_RES_LANG_FILE));
            JsonArray locale = parser.parse(reader).getAsJsonArray();
            JsonElement locale_row;
            JsonObject locale_object;
            for (int i = 0; i < locale.size(); i++) {
                locale_row = locale.get(i);
                if (locale_row instanceof JsonObject) {
                    locale_object = (JsonObject) locale_row;
                } else {
                    throw new IllegalArgumentException();
                }
                if (locale_object.has(ITEM_KEY_KEY) && locale_object.has(ITEM_KEY_DEFAULT) && locale_object.getAsJsonPrimitive(ITEM_KEY_KEY).getAsString().equals(k)) {
                    DarioUtils.log("");
                    result = getLocalizedString(l, r, locale_object.getAsJsonObject(ITEM_KEY_DEFAULT));
                    break;
                }
            }
        } catch (Exception e) {
            DarioUtils.logException("", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    DarioUtils.logException("IOException when closing the JsonReader", e);
                }
            }
        }
        return result;
    }

    /**
     * Reads the lang file on every call and localizes the text of the first entry whose key
     * matches, even if that entry has no text; any exception is logged and gives null.
     */
    public String getTextValueOfKeyForRegion(String lang, String reg, String key) {
        FileReader reader = null;
        String result = null;
        try {
            JsonParser parser = new JsonParser();
            reader = new FileReader(new File(ldir, LOCAL_RES_LANG_FILE));
            JsonArray locale = parser.parse(reader).getAsJsonArray();
            JsonElement locale_row;
            JsonObject locale_object;
            for (int i = 0; i < locale.size(); i++) {
                locale_row = locale.get(i);
                if (locale_row instanceof JsonObject) {
                    locale_object = (JsonObject) locale_row;
                } else {
                    throw new IllegalArgumentException();
                }
                if (locale_object.has(ITEM_KEY_KEY) && locale_object.getAsJsonPrimitive(ITEM_KEY_KEY).getAsString().equals(key)) {
                    result = getLocalizedString(lang, reg, locale_object.getAsJsonObject(ITEM_KEY_TEXT));
                    break;
                }
            }
        } catch (Exception e) {
            DarioUtils.logException("", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    DarioUtils.logException("IOException when closing the JsonReader", e);
                }
            }
        }
        return result;
    }

    /**
     * Deletes the five cache files and empties the maps, so the next initLocale parses the lang
     * file again.
     */
    protected void clearLocale(Locale loc) {
        File tmpF = new File(ldir, "currStr");
        tmpF.delete();
        loc.strings.clear();
        tmpF = new File(ldir, "currArr");
        tmpF.delete();
        loc.arrays.clear();
        tmpF = new File(ldir, "currOpt");
        tmpF.delete();
        loc.options.clear();
        tmpF = new File(ldir, "currFiles");
        tmpF.delete();
        loc.files.clear();
        tmpF = new File(ldir, "currDefs");
        tmpF.delete();
        loc.defaults.clear();
    }

    /**
     * Picks the best variant key in a fixed order. With l "de", r "AT" and device language "fr" it
     * tries de_AT, de, _AT, fr_AT, fr, en_AT, en, then "*". Null when nothing matches or e is not
     * an object.
     */
    public static String getLocaleKey(String l, String r, JsonElement e) {
        if (e.isJsonObject()) {
            String key = null;
            JsonObject obj = e.getAsJsonObject();
            if (obj.has(l + "_" + r)) {
                key = l + "_" + r;
            } else if (obj.has(l)) {
                key = l;
            } else if (obj.has("_" + r)) {
                key = "_" + r;
            } else if (obj.has(java.util.Locale.getDefault().getLanguage() + "_" + r)) {
                key = java.util.Locale.getDefault().getLanguage() + "_" + r;
            } else if (obj.has(java.util.Locale.getDefault().getLanguage())) {
                key = java.util.Locale.getDefault().getLanguage();
            } else if (obj.has("en_" + r)) {
                key = "en_" + r;
            } else if (obj.has("en")) {
                key = "en";
            } else if (obj.has("*")) {
                key = "*";
            }
            return key;
        }
        return null;
    }

    /**
     * An object yields the value under the chosen key, or null when that value is JSON null; a
     * primitive yields its string. An object with no matching key throws inside the try, and the
     * method logs it and returns null.
     */
    private static String getLocalizedString(String l, String r, JsonElement e) {
        String locKey = null;
        String locString = null;
        try {
            locKey = getLocaleKey(l, r, e);
            if (locKey != null) {
                locString = e.getAsJsonObject().get(locKey) instanceof JsonNull ? null : e.getAsJsonObject().getAsJsonPrimitive(locKey).getAsString();
            } else {
                locString = e.getAsString();
            }
        } catch (Exception exc){
            DarioUtils.logException("Exception getting key " + locKey + " ", exc.getCause());
        }
        return locString;
    }

    /**
     * The unchecked cast stores a String, so the target map must hold Strings or Objects.
     */
    private static <T> LinkedHashMap<String, T> putDafault(String l, String r, JsonObject object, String key, LinkedHashMap<String,T> map) {
        if (object.has(ITEM_KEY_DEFAULT)) {
            map.put(key, (T)getLocalizedString(l, r, object.get(ITEM_KEY_DEFAULT)));
        }
        return map;
    }

    /**
     * Takes the array under the chosen locale key, or e itself if it is a plain array, and
     * otherwise returns an empty list; JSON nulls are dropped, e.g. ["a", null, "b"] gives [a, b].
     */
    private static ArrayList<String> getLocalizedArray(String l, String r, JsonElement e) {
        JsonArray array = null;
        try {
            String key = getLocaleKey(l, r, e);
            if (key != null) {
                array = e.getAsJsonObject().getAsJsonArray(key);
            } else if (e.isJsonArray()) {
                array = e.getAsJsonArray();
            }
        } catch (Exception exc){
            DarioUtils.logException("exception in getLocalizedArray: ", exc.getCause());
        }
        if (array != null) {
            ArrayList<String> result = new ArrayList<String>();
            for (int i = 0; i < array.size(); i++) {
                JsonElement locString = array.get(i);
                if (locString != null && !(locString instanceof JsonNull)) {
                    result.add(array.get(i).getAsString());
                }
            }
            return result;
        } else {
            return new ArrayList<String>();
        }
    }

    /**
     * Writes each map to its own file in ldir; each write has its own try, so one failing file
     * does not stop the rest.
     */
    private void persistLocale(Locale loc) {
        FileWriter writer = null;
        try {
            writer = new FileWriter(new File(ldir, "currStr"));
            writer.write(new Gson().toJson(loc.strings, new TypeToken<LinkedHashMap<String, String>>() {
            }.getType()));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeWriter(writer);
        }

        try {
            writer = new FileWriter(new File(ldir, "currArr"));
            writer.write(new Gson().toJson(loc.arrays, new TypeToken<LinkedHashMap<String, ArrayList<String>>>() {
            }.getType()));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeWriter(writer);
        }

        try {
            writer = new FileWriter(new File(ldir, "currOpt"));
            // Options hold nested values of mixed types, so they are written without a TypeToken
            // and rebuilt by restoreOptionsRecord.
            writer.write(new Gson().toJson(loc.options));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeWriter(writer);
        }

        try {
            writer = new FileWriter(new File(ldir, "currFiles"));
            writer.write(new Gson().toJson(loc.files, new TypeToken<LinkedHashMap<String, String>>() {
            }.getType()));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeWriter(writer);
        }

        try {
            writer = new FileWriter(new File(ldir, "currDefs"));
            writer.write(new Gson().toJson(loc.defaults, new TypeToken<LinkedHashMap<String, String>>() {
            }.getType()));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeWriter(writer);
        }
    }

    /**
     * Flushes and closes in separate tries so a failed flush still lets close run.
     */
    private void closeWriter(FileWriter writer) {
        if (writer != null) {
            try {
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when all five files exist and are read without an exception. After an
     * exception some fields of loc may already have been replaced.
     */
    private boolean restoreLocale(Locale loc) {
        File f1 = new File(ldir, "currStr");
        File f2 = new File(ldir, "currArr");
        File f3 = new File(ldir, "currOpt");
        File f4 = new File(ldir, "currFiles");
        File f5 = new File(ldir, "currDefs");

        if (f1.exists() && f2.exists() && f4.exists() && f3.exists() && f5.exists()) {
            FileReader reader = null;
            try {
                reader = new FileReader(f1);
                loc.strings = new Gson().fromJson(reader, new TypeToken<LinkedHashMap<String, String>>() {
                }.getType());
                reader.close();

                reader = new FileReader(f2);
                loc.arrays = new Gson().fromJson(reader, new TypeToken<LinkedHashMap<String, ArrayList<String>>>() {
                }.getType());
                reader.close();

                reader = new FileReader(f3);
                // Parsed as a tree and rebuilt so nested values come back as String, list or
                // nested map, the same shapes initOptionsRecord created.
                loc.options = restoreOptionsRecord(new JsonParser().parse(reader).getAsJsonObject());
                reader.close();

                reader = new FileReader(f4);
                loc.files = new Gson().fromJson(reader, new TypeToken<LinkedHashMap<String, String>>() {
                }.getType());
                reader.close();

                reader = new FileReader(f5);
                loc.defaults = new Gson().fromJson(reader, new TypeToken<LinkedHashMap<String, String>>() {
                }.getType());
                reader.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                closeReader(reader);
            }
        }
        return false;
    }

    /**
     * Primitives become strings, arrays become string lists and objects recurse; JSON null values
     * are dropped.
     */
    private LinkedHashMap<String, Object> restoreOptionsRecord(JsonObject object) {
        LinkedHashMap<String, Object> result = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, JsonElement> oneOption : object.entrySet()) {
            if (oneOption.getValue().isJsonPrimitive()) {
                result.put(oneOption.getKey(), oneOption.getValue().getAsString());
            } else if (oneOption.getValue().isJsonArray()) {
                result.put(oneOption.getKey(), new Gson().fromJson(oneOption.getValue().getAsJsonArray(), new TypeToken<ArrayList<String>>() {
                }.getType()));
            } else if (oneOption.getValue().isJsonObject()) {
                result.put(oneOption.getKey(), restoreOptionsRecord(oneOption.getValue().getAsJsonObject()));
            }
        }
        return result;
    }

    private void closeReader(FileReader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the bundled lang file, then makes the first entry listed in localres the active
     * directory. On an IOException ldir keeps its earlier value.
     */
    private void restoreLocalRes() {
        try {
            copyLangFormAssets();
            File folders[] = new File(cdir, "localres").listFiles();
            ldir = folders[0];
        } catch (IOException e) {
            e.printStackTrace();
            File corruptDir = new File(cdir, "localres");
            if (corruptDir.exists()) {
                corruptDir.delete();
            }
        }
    }

    /**
     * Creates localres/<LOCAL_RES_REV> and copies the bundled lang file into it in 1 KB chunks,
     * overwriting any existing copy; the loop ends when read returns -1 at end of stream.
     */
    private void copyLangFormAssets() throws IOException {
        File newLDir = new File(cdir, LOCAL_RES_DIR + PATH_SEPARATOR + LOCAL_RES_REV);
        newLDir.mkdirs();
        File toFile = new File(newLDir, LOCAL_RES_LANG_FILE);
        InputStream is = adir.open(LOCAL_RES_DIR + PATH_SEPARATOR + LOCAL_RES_REV + PATH_SEPARATOR + LOCAL_RES_LANG_FILE);
        OutputStream os = new FileOutputStream(toFile);
        byte[] buf = new byte[1024];
        int len;
        while ((len = is.read(buf)) > 0) {
            os.write(buf, 0, len);
        }
        os.close();
        is.close();
    }
}
