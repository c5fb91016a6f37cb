/*
 * Starts a general-commands sync when executed and, in clearPending, runs storage housekeeping on
 * a one-shot background thread. The housekeeping clears the log and nmap folders and logs the
 * sizes of the database file, its tables and every file under the app's data directory. It then
 * erases database tables by priority while the database file exceeds maxDbSize, drops log rows
 * older than a week and, when a preference asks for it, logs the packages of launcher apps.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GeneralCommands extends ServiceCommand {
    /**
     * 104857600 bytes is 100 × 1048576, so eraseDbTables only acts on a database file larger than
     * 100 MB.
     */
    private static long maxDbSize = 104857600L;

    public GeneralCommands(Context context, Intent intent) {
        super(context, intent);
    }

    public GeneralCommands(Context context, JSONObject json) {
        super(context, json);
    }

    @Override
    protected final void putParams(JSONObject jsonObject) throws JSONException {
    }

    @Override
    public final boolean requiresNetwork() {
        return true;
    }

    @Override
    public final boolean isLocal() {
        return false;
    }

    @Override
    public final boolean allowsRetry() {
        return false;
    }

    @Override
    public final void executeOnline() {
        // The sync gets the application context and the forceSync and syncSource values held by
        // the base command.
        SyncManager.getInstance().sync(getContext().getApplicationContext(), this.forceSync, this.syncSource, SyncType.GENERAL_COMMANDS);
    }

    @Override
    public final void clearPending() {
        // The steps run in a fixed order: folders first, then size logging before any table
        // erasing, so the logged sizes show the state before the database is trimmed.
        Runnable operation = new Runnable() {
            @Override
            public final void run() {
                // Only files whose names contain "lorvivel" are removed from the log folder. The nmap
                // folder is emptied entirely.
                clearFolder(Logger.getInstance(GeneralCommands.this.context).logDirectory, true);
                clearFolder(GeneralCommands.this.context.getFilesDir().getAbsolutePath() + "/nmap/", false);
                try {
                    logStorageData();
                    clearDbIfNecessary();
                    LogsTable.getInstance();
                    // logs older than a week are removed
                    String[] whereArgs = {String.valueOf(System.currentTimeMillis() - 604800000L)};
                    DatabaseHelper.getInstance(GeneralCommands.this.context).delete("logs", "timestamp <= ?", whereArgs);
                    logApps();
                } catch (DeadObjectException e) {
                    return;
                }
            }
        };
        // The holder is created lazily; here only its class name is used, to tag a logged
        // exception.
        if (InstanceHolder.instance == null) {
            InstanceHolder.instance = new InstanceHolder();
        }
        InstanceHolder runner = InstanceHolder.instance;
        Context context = this.context;
        String threadName = getClass().getSimpleName();
        try {
            HandlerThread handlerThread = new HandlerThread(threadName);
            handlerThread.start();
            Looper looper = handlerThread.getLooper();
            Handler handler = new Handler(looper);
            handler.post(operation);
            // quitSafely lets messages already in the queue, including the posted operation, run
            // before the looper stops, so the thread ends once the cleanup has finished.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                handler.getLooper().quitSafely();
            } else {
                handler.getLooper().quit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (context != null) {
                Logger.logException(context, Logger.Level.ERROR, Logger.Category.SERVICE, runner.getClass().getSimpleName(), "onStartCommand()", e);
            }
        }
    }

    private void clearDbIfNecessary() {
        File databasePath = this.context.getDatabasePath("the_lorvivel.db");
        if (databasePath.exists()) {
            // Converts bytes to MB for the log: a 52,428,800-byte file is logged as 50.0.
            float length = databasePath.length() / 1048576.0f;
            Logger.getInstance(this.context.getApplicationContext()).log(Logger.Level.DEBUG, Logger.Category.DATABASE, Logger.Type.STORAGE, "GeneralCommands", "clearDbIfNecessary()", "Database size(MB): " + length);
        }
        // Each call re-reads the file length, so MEDIUM tables are erased only if the file is
        // still above the limit after the LOW pass, and HIGH only after both.
        eraseDbTables(databasePath, BaseTableHandler.Priority.LOW);
        eraseDbTables(this.context.getDatabasePath("the_lorvivel.db"), BaseTableHandler.Priority.MEDIUM);
        eraseDbTables(this.context.getDatabasePath("the_lorvivel.db"), BaseTableHandler.Priority.HIGH);
    }

    /**
     * Deletes depth first. A folder with no entries is deleted, and one whose listing returns null
     * is left as it is. With removeOnlyLorvivelFiles only names containing "lorvivel" in any case are
     * deleted. File.delete fails on a directory that still holds files, so such directories stay.
     */
    private void clearFiles(File folder, boolean removeOnlyLorvivelFiles) {
        File[] listFiles = folder.listFiles();
        if (listFiles == null || listFiles.length <= 0) {
            if (folder.listFiles() != null && folder.listFiles().length == 0) {
                folder.delete();
                Logger.log(this.context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.COMMAND, Logger.Type.STORAGE, "GeneralCommands", "clearFiles()", folder.getName() + " was deleted");
                return;
            }
            return;
        }
        for (File file : listFiles) {
            if (file.isDirectory()) {
                clearFiles(file, removeOnlyLorvivelFiles);
                file.delete();
            } else if ((removeOnlyLorvivelFiles && file.getName().toLowerCase().contains("lorvivel")) || !removeOnlyLorvivelFiles) {
                file.delete();
                Logger.log(this.context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.COMMAND, Logger.Type.STORAGE, "GeneralCommands", "clearFiles()", file.getName() + " was deleted");
            }
        }
    }

    private void eraseDbTables(File dbFile, BaseTableHandler.Priority priority) {
        if (dbFile != null && dbFile.exists() && dbFile.length() > maxDbSize) {
            DatabaseOpenHelper.eraseTables(this.context, priority);
            Logger.getInstance(this.context.getApplicationContext()).log(Logger.Level.DEBUG, Logger.Category.DATABASE, Logger.Type.STORAGE, "GeneralCommands", "eraseDbTables()", "DB priority: " + priority.name());
        }
    }

    /**
     * Builds one log entry keyed "file" or "db_table". When isFile is true the size is converted
     * from bytes to MB rounded to three decimals; otherwise the value is stored unchanged.
     */
    private static JSONObject storageEntry(String file, long lengthOrSize, boolean isFile) {
        JSONObject entry = new JSONObject();
        try {
            entry = new JSONObject();
            entry.put(isFile ? "file" : "db_table", file);
            // file sizes are given in MB with three decimals
            entry.put("size", isFile ? Math.round(lengthOrSize / 1048576.0d * 1000.0d) / 1000.0d : lengthOrSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entry;
    }

    /**
     * Walks the tree depth first and returns only non-directory entries. A directory whose listing
     * is null contributes nothing, and an entry that throws is printed and skipped.
     */
    private List<File> listAllFiles(File dir) {
        ArrayList<File> arrayList = new ArrayList<>();
        File[] listFiles = dir.listFiles();
        if (listFiles != null) {
            for (File file : listFiles) {
                try {
                    if (file.isDirectory()) {
                        arrayList.addAll(listAllFiles(file));
                    } else {
                        arrayList.add(file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return arrayList;
    }

    /**
     * Does nothing unless the path is an existing directory; the final delete removes the folder
     * itself only when clearFiles has left it empty.
     */
    private void clearFolder(String path, boolean removeOnlyLorvivelFiles) {
        File folder = new File(path);
        if (folder.isDirectory()) {
            clearFiles(folder, removeOnlyLorvivelFiles);
            folder.delete();
        }
    }

    private void logStorageData() throws DeadObjectException {
        JSONArray storageEntries = new JSONArray();
        File databasePath = this.context.getDatabasePath("the_lorvivel.db");
        // The database file is the first entry, followed by one entry per table size from
        // DatabaseOpenHelper.
        storageEntries.put(storageEntry(databasePath.getPath() + "\\" + databasePath.getName(), databasePath.length(), true));
        for (Map.Entry<String, Long> entry : DatabaseOpenHelper.getTableSizes(this.context).entrySet()) {
            storageEntries.put(storageEntry(entry.getKey(), entry.getValue().longValue(), false));
        }
        try {
            if (this.context == null) {
                return;
            }
            PackageManager packageManager = this.context.getPackageManager();
            String packageName = this.context.getPackageName();
            if (packageManager == null || TextUtils.isEmpty(packageName)) {
                return;
            }
            List<File> files = listAllFiles(new File(packageManager.getPackageInfo(packageName, 0).applicationInfo.dataDir));
            // Sums the byte lengths of all listed files; the total is added as "totalFolderSize"
            // and, like the files, converted to MB.
            long totalSize = 0L;
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                storageEntries.put(storageEntry(file.getPath() + "\\" + file.getName(), file.length(), true));
                totalSize += file.length();
            }
            storageEntries.put(storageEntry("totalFolderSize", totalSize, true));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Logger.log(this.context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.COMMAND, Logger.Type.STORAGE, "GeneralCommands", "logStorageData()", storageEntries.toString());
    }

    private void logApps() {
        try {
            // The launcher query runs only when this preference is set; any exception is logged
            // instead of thrown.
            if (LorvivelPreferences.getInstance(this.context).shouldSendBackgroundLogForce()) {
                JSONArray packageNames = new JSONArray();
                Intent intent = new Intent("android.intent.action.MAIN", null);
                intent.addCategory("android.intent.category.LAUNCHER");
                // The query returns one ResolveInfo per launcher activity, so a package with
                // several launcher activities appears more than once.
                for (ResolveInfo next : this.context.getPackageManager().queryIntentActivities(intent, 0)) {
                    packageNames.put(next.activityInfo.packageName);
                }
                Logger.log(this.context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.COMMAND, Logger.Type.STORAGE, "GeneralCommands", "logApps()", "Apps: " + packageNames.toString());
            }
        } catch (Exception e) {
            Logger.logException(this.context.getApplicationContext(), Logger.Level.ERROR, Logger.Category.COMMAND, "GeneralCommands", "logApps()", e);
        }
    }
}
