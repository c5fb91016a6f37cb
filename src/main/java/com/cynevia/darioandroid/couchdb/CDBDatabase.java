/*
 * Wraps one Couchbase Lite database for the current user. The constructor creates a Manager,
 * retrying once after deleting cblite files if SQLite fails. It then reads the access and secret
 * tokens from preferences and opens a database named from a prefix, the access token and the
 * result of Crypto.md5Encrypt on the user hash. Opening the database starts file-upload handling
 * and defines four map views. getInstance keeps one shared instance and rebuilds it whenever the
 * stored access token differs from the instance's author. Replication is pull-only through a
 * ReplicationHandler whose sync-finished events are relayed into a PublishSubject, and destroy
 * stops replication, closes the database and manager and clears the shared instance.
 */
package com.cynevia.darioandroid.couchdb;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Manager;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.View;
import com.couchbase.lite.android.AndroidContext;
import com.couchbase.lite.internal.database.sqlite.exception.SQLiteException;
import com.couchbase.lite.replicator.Replication;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid._devmode.tool.DevTools;
import com.cynevia.darioandroid.couchdb.replication.ReplicationHandler;
import com.cynevia.darioandroid.crypto.Crypto;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * DEPRECATED !!
 */
@Deprecated
public class CDBDatabase {
    /**
     * Prefix of the database name built in openDatabase; the full name is this prefix, then the
     * access token, then the hashed user hash.
     */
    public static final String DATABASE_NAME = "dev-";
    private static final String TAG = "CDBDatabase";

    private static final String VIEW_BY_AUTHOR_EVENT_PROTOTYPE = "view/author_event_prototypes-finder";
    private static final String VIEW_BY_ID = "view/id-finder";
    private static final String VIEW_BY_KEY = "view/key-finder";
    private static final String VIEW_BY_PARENT_KEY = "DarioCDBObjectView_ByParentKey_Type";
    /**
     * Shared instance; replaced by getInstance when the token changes and set to null by destroy,
     * which is what isDestroyed reports.
     */
    private static volatile CDBDatabase databaseInstance;
    /**
     * Matched as a substring anywhere in a file name, so deleteOldCdbFilesIfExist removes any file
     * whose name contains it, not only files ending with it.
     */
    private static final CharSequence CBLITE_EXTENTION = "cblite";

    /**
     * Limits createNewCdbManager to a single retry. It is 0 before the first attempt, set to 1
     * before the retry, and reset to 0 only when the retry also fails.
     */
    private int justInCaseOfStupidRecursionBugCounter = 0;
    private com.couchbase.lite.Database database;
    private Manager dbManager;
    private String documentsAuthor;
    private View notificationsView;
    private View viewByAuthorEventPrototypesTypeKey;
    private View viewByParentKey;

    /**
     * Current pull handler; null before the first pull and after stopReplication, and reused by
     * pull while it is active.
     */
    private ReplicationHandler pullHandler;

    /**
     * Created once per instance. After it receives onCompleted or onError it stays terminated, so
     * later subscribers get only that terminal event and no new values.
     */
    private PublishSubject<Boolean> notifierOnSyncFinished = PublishSubject.create();
    private Subscription pullHandlerSubscription;
    private String accessToken;
    private String secretToken;

    /**
     * If dario is null, every field stays null. If manager creation fails, the tokens are never
     * read, so isAccessTokenFailed stays true and startReplication refuses to run.
     */
    private CDBDatabase(Dario dario) {
        if (dario == null) {
            DarioUtils.logE("invalid input parameters");
            return;
        }

        // Restricts the library's logging for these tags to errors, and does so before the Manager
        // is created.
        Manager.enableLogging(TAG, Log.ERROR);
        Manager.enableLogging("CBLite", Log.ERROR);
        Manager.enableLogging("SyncAsyncTask", Log.ERROR);
        Manager.enableLogging("Sync", Log.ERROR);
        Manager.enableLogging("Query", Log.ERROR);
        Manager.enableLogging("View", Log.ERROR);
        Manager.enableLogging("Database", Log.ERROR);

        boolean managerCreationOk = createNewCdbManager(dario);

        if (!managerCreationOk) {
            return;
        }

        accessToken = dario.getPreferences().getCDBAccessToken();
        secretToken = dario.getPreferences().getCDBAccessSecret();
        // The author is the access token itself; getInstance compares it with the token in
        // preferences to decide whether to build a new instance.
        setAuthor(accessToken);
        // Must run after setAuthor, because the database name includes documentsAuthor.
        openDatabase(dario);

        if (documentsAuthor == null || documentsAuthor.length() == 0) DarioUtils.logE("CDBDatabase: cdb/Access token is null when trying to create couchDatabase");
    }

    /**
     * Returns true once the Manager exists. An IOException returns false at once. An
     * SQLiteException deletes the matching files in the files directory and retries once if at
     * least one file was removed. For example, a failure that deletes 2 files leads to one retry;
     * a second failure returns false, and so does any failure that deletes nothing.
     */
    private boolean  createNewCdbManager(Dario dario) {
        AndroidContextForCdb mContext = new AndroidContextForCdb(dario);

        try {
            // sometimes we get SQL exception
            dbManager = new Manager(mContext, Manager.DEFAULT_OPTIONS);
        } catch (IOException e) {
            DarioUtils.logE("CDB manager creation error:" + e.toString());
            return false;
        } catch (SQLiteException catchedException) {
            DarioUtils.logException("exception in createNewCdbManager: ", catchedException.getCause());
            // Uses the same files directory that AndroidContextForCdb hands to the Manager, so the
            // deleted files are the ones the Manager would open.
            int deletedFiles = deleteOldCdbFilesIfExist(mContext.getFilesDir());
            if (deletedFiles>0){
                if (justInCaseOfStupidRecursionBugCounter==0){
                    justInCaseOfStupidRecursionBugCounter++;
                    boolean secondAttemptSuccessful=createNewCdbManager(dario);
                    return secondAttemptSuccessful;
                }
                else {
                    justInCaseOfStupidRecursionBugCounter=0;
                    return false;
                }
            }else{
                return false;
            }
        }
        return true;
    }

    /**
     * Counts only files whose File.delete returned true. Subdirectories are not entered, and a
     * non-empty directory that matches the name is not counted because its delete fails.
     */
    private int deleteOldCdbFilesIfExist(File dir){

        File[] filesInDir= dir.listFiles();
        int deletedFiles=0;
        for(File file: filesInDir){
            if (file.getName().contains(CBLITE_EXTENTION)){
                if (file.delete()) deletedFiles++;
            }
        }
        return deletedFiles;
    }

    private boolean isAccessTokenFailed() {
        return TextUtils.isEmpty(accessToken);
    }

    /**
     * Passed to the Manager so that its database files are placed in Dario's files directory
     * instead of the wrapped context's directory.
     */
    public static class AndroidContextForCdb extends AndroidContext {
        public AndroidContextForCdb(Context context) {
            super(context);
        }
        @Override
        public File getFilesDir() {
            return Dario.getInstance().getFilesDir();
        }
    }

    /**
     * Builds a new instance when none exists or when the stored author no longer equals the
     * current access token. For example, after a token change the next call opens a database named
     * with the new token. Replacing the instance does not call destroy on the previous one.
     */
    public static CDBDatabase getInstance(Dario dario) {
        if (databaseInstance == null || !TextUtils.equals(databaseInstance.getAuthor(), dario.getPreferences().getCDBAccessToken())) {
            databaseInstance = new CDBDatabase(dario);
        }
        return databaseInstance;
    }

    public static CDBDatabase getInstance() {
        return getInstance(Dario.getInstance());
    }

    /**
     * Returns early, leaving database and every view field null, when there is no manager or the
     * database cannot be opened. Otherwise it starts the file manager and then defines the views.
     */
    private void openDatabase(Dario dario) {
        String databaseName;

        if (dbManager == null) {
            DarioUtils.log("CDB manager is null, abort");
            return;
        }

        String hashedUserHash=Crypto.md5Encrypt(dario.getUserHash());
        databaseName = DATABASE_NAME + documentsAuthor+hashedUserHash;

        try {
            database = dbManager.getDatabase(databaseName);
        } catch (CouchbaseLiteException e) {
            DarioUtils.logE("openDatabase failed " + e.toString());
        }

        if (database == null) {
            DarioUtils.logE("openDatabase failed, couchDatabase is null");
            return;
        }

        // Kept only as a local variable; it stays reachable through the change listener that init
        // registers on the database.
        CDBFileManager fileManager = new CDBFileManager();

        fileManager.init(this, Dario.getInstance().getApplicationContext());
        fileManager.executeStartupQueryUploads();

        initializeKeyViews();
    }

    private void setAuthor(String cdbToken) {
        documentsAuthor = cdbToken;
    }

    /**
     * Each setMap call carries a version string, and Couchbase Lite rebuilds a view's index only
     * when that version changes, so editing a map function needs a new version. The id and key
     * views are not stored in fields and are reached only by name through getView.
     */
    private void initializeKeyViews() {
        View idViewFinder = database.getView(VIEW_BY_ID);
        idViewFinder.setMap(new Mapper() {
            @Override
            public void map(Map<String, Object> doc, Emitter emitter) {
                Object objId = doc.get("_id");
                if (objId != null) {
                    emitter.emit(objId, doc);
                }
            }
        }, "1");

        View keyViewFinder = database.getView(VIEW_BY_KEY);
        keyViewFinder.setMap(new Mapper() {
            @Override
            public void map(Map<String, Object> doc, Emitter emitter) {
                String templateKey = (String) doc.get("key");
                String dateModified = (String) doc.get("modifiedAt");
                if (templateKey != null && dateModified != null) {
                    // The composite key [key, modifiedAt] sorts rows by key and then by
                    // modification time; no value is stored.
                    emitter.emit(new Object[] {templateKey, dateModified}, null);
                }
            }
        }, "1");

        viewByParentKey = database.getView(VIEW_BY_PARENT_KEY);
        viewByParentKey.setMap(new Mapper() {
            @Override
            public void map(Map<String, Object> document, Emitter emitter) {
                String parentKey=(String)document.get("parentKey");
                String type=(String)document.get("type");
                String modifiedAt=(String)document.get("modifiedAt");
                // The emitted key is [parentKey, type, modifiedAt] and the value is the array [1].
                // Documents that lack these fields are still indexed, with nulls in those
                // positions.
                Object [] value = new Object[] {parentKey,type,modifiedAt};
                Object[] key = new Object[] {1};
                emitter.emit(value, key);

            }
        }, "2.12");

        viewByAuthorEventPrototypesTypeKey = database.getView(VIEW_BY_AUTHOR_EVENT_PROTOTYPE);
        viewByAuthorEventPrototypesTypeKey.setMap(new Mapper() {
            @Override
            public void map(Map<String, Object> document, Emitter emitter) {
                String key=(String) document.get("key");
                String type=(String) document.get("type");
                // Indexes only documents whose type is "eventproto", keyed by their "key" field
                // with the whole document as value; the list methods below read listName from that
                // value.
                if ("eventproto".equals(type)) emitter.emit(key, document);

            }
        }, "1.06");
    }

    /**
     * Starts the replication agent if not already started.
     * @return The observable of sync finished with simplified notification.
     */
    Observable<Boolean> startReplicationAndGetNotifiedOnFinished(boolean isSyncContinuos) {
        // Replication starts before the subject is returned. The subscription to the pull handler
        // is made only when a caller subscribes. When it can't start, there is no handler, and the
        // caller is told false.
        if (!startReplication(isSyncContinuos)) {
            return Observable.just(false);
        }

        // Drops any subscription left by an earlier call before a new subscriber attaches to the
        // pull handler.
        unsubscribeFromPullIfSubscribed();

        // Creates observable that will emit the simplified information about sync finished.

        return notifierOnSyncFinished.asObservable() // Observable will emit next when sync is finished.
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {

                        // Subscribes for internal replication agent which will send us notification when sync is finished
                        pullHandlerSubscription = pullHandler.registerForSyncFinished()
                                .doOnCompleted(new Action0() {
                                    @Override
                                    public void call() {
                                        // Completes observable, so it will not be triggered anymore.
                                        notifierOnSyncFinished.onCompleted();
                                    }
                                })
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean simplifiedNotification) {
                                        // Relays each sync-finished value unchanged to subscribers
                                        // of the subject.
                                        notifierOnSyncFinished.onNext(simplifiedNotification);

                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(java.lang.Throwable t) {
                                        // An error from the handler terminates the subject for the
                                        // lifetime of this instance.
                                        notifierOnSyncFinished.onError(t);
                                    }
                                });
                    }
                })
                .doOnUnsubscribe(new Action0() {// Always unsubscribe from internal pull replication handler
                    @Override
                    public void call() {
                        unsubscribeFromPullIfSubscribed();
                    }
                });
    }

    private void unsubscribeFromPullIfSubscribed() {
        if (pullHandlerSubscription != null && !pullHandlerSubscription.isUnsubscribed()) {
            pullHandlerSubscription.unsubscribe();
        }
    }

    /**
     * Returns false and does nothing when the access token is empty. The flag only decides whether
     * the current handler is stopped first. pull always receives false, so every replication
     * created here is set to non-continuous.
     */
    public boolean startReplication(boolean isSyncContinuos) {
        if (isAccessTokenFailed()) {
            DarioUtils.logE("replication didn't start: access token is empty");
            if(Dario.ENVIRONMENT.isShowHints()){
                DevTools.showHint("replication didn't start: access token is empty");
            }
            return false;
        }

        if (isSyncContinuos) {
            stopReplication();
        }
        pull(false);

        return true;
    }

    /**
     * Keeps an active handler as it is; otherwise creates and starts one. Its createReplication
     * builds a pull replication filtered by config/user_filter, and its token getters read the
     * fields at call time.
     */
    private void pull(final boolean isSyncContinuos) {
        if (pullHandler == null || !pullHandler.isActive()) {
            pullHandler = new ReplicationHandler("puller") {
                @Override
                public Replication createReplication(URL baseUrl) {
                    Replication replication = database.createPullReplication(baseUrl);
                    replication.setContinuous(isSyncContinuos);
                    replication.setFilter("config/user_filter");
                    replication.addChangeListener(new Replication.ChangeListener() {
                        @Override
                        public void changed(Replication.ChangeEvent event) {
                            DarioUtils.logE("pull Replication.ChangeEvent " + event.toString());
                        }
                    });
                    return replication;
                }
                @Override
                public String getAccessToken() {
                    return accessToken;
                }

                @Override
                public String getSecretToken() {
                    return secretToken;
                }
            }.start();
        }
    }

    /**
     * Only logs when no handler exists; otherwise it stops the handler, drops the sync
     * subscription and clears the field so the next pull creates a new handler.
     */
    private void stopReplication() {
        if (pullHandler != null) {
            pullHandler.stopReplication();
            unsubscribeFromPullIfSubscribed();
            pullHandler = null;
        }
        DarioUtils.log("replication stopped");
    }

    public com.couchbase.lite.Database getDatabase() {
        return database;
    }

    public String getAuthor() {
        return documentsAuthor;
    }

    public Document getDocumentByID(String id) {
        return database.getDocument(id);
    }

    public Document getExistingDocumentByID(String id) {
        return database.getExistingDocument(id);
    }

    /**
     * Refreshes the index synchronously before building the query. If refreshing fails, the error
     * is logged and a query over the existing index is still returned.
     */
    public Query getAuthorEventPrototypeQuery() {
        try {
            viewByAuthorEventPrototypesTypeKey.updateIndex();
        } catch (CouchbaseLiteException e) {
            DarioUtils.logE("getAuthorEventPrototypeQuery: " + e.toString());
        }
        return viewByAuthorEventPrototypesTypeKey.createQuery();
    }

    /**
     * The empty map sorts after strings in CouchDB key collation, so it closes the range. For
     * example, parentKey "p1" with type "meal" covers every key ["p1","meal",modifiedAt]. With a
     * null type, [p1] to [p1,{}] covers every type under that parent.
     */
    public Query queryDatabaseForObjectWithParentKey(String parentKey, String type){
        try {
            viewByParentKey.updateIndex();
        } catch (CouchbaseLiteException e) {
            DarioUtils.logE("queryDatabaseForObjectWithParentKey: " + e.toString());
        }
        Query query = viewByParentKey.createQuery();
        if (type == null) {
            query.setStartKey(new Object[] {parentKey});
            query.setEndKey(new Object[] {parentKey, new HashMap<String, Object>()});
        } else {
            query.setStartKey(new Object[] {parentKey, type});
            query.setEndKey(new Object[] {parentKey, type, new HashMap<String, Object>()});
        }
        return query;
    }

    public View getNotificationsView() {
        return notificationsView;
    }

    /**
     * Replication is stopped before the database and manager are closed, and the shared instance
     * is cleared last so the next getInstance builds a fresh one.
     */
    public void destroy() {
        DarioUtils.log("destroy");
        stopReplication();
        if (database != null) {
            database.close();
        }
        if (dbManager != null) {
            dbManager.close();
        }
        databaseInstance = null;
    }

    public static boolean isDestroyed() {
        return databaseInstance == null;
    }

    /**
     * Reads through getInstance rather than this object, so after a token change it queries the
     * new instance. Keeps rows whose listName equals CALORIES_LIST. A failing row is printed and
     * skipped; a failing query returns the rows collected so far without logging.
     */
    public List<CDBEventPrototype> getListOfActivities() {
        List<CDBEventPrototype> eventPrototypeList = new ArrayList<>();
        CDBDatabase database = CDBDatabase.getInstance(Dario.getInstance());
        Query query = database.getAuthorEventPrototypeQuery();
        try {
            QueryEnumerator result = query.run();
            while (result.hasNext()) {
                QueryRow row = result.next();
                Map<String, Object> value = (Map<String, Object>) row.getValue();
                try {
                    if (CDBEventPrototype.CALORIES_LIST.equals(value.get(CDBEventPrototype.CDB_LIST_NAME_FIELD))) {
                        CDBEventPrototype eventPrototype = CDBEventPrototype.getByDocument(database, row.getDocument());
                        eventPrototypeList.add(eventPrototype);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch (Exception e) { }
        return eventPrototypeList;
    }

    /**
     * Counts every eventproto row, whichever list it belongs to; returns 0 if the query throws.
     */
    public int getNumberOfRecordsInCdb() {
        CDBDatabase database = CDBDatabase.getInstance(Dario.getInstance());
        Query query = database.getAuthorEventPrototypeQuery();
        int queryCount=0;
        try {
            queryCount = query.run().getCount();
        } catch (Exception e) {
            DarioUtils.logException("exception when getting the getNumberOfRecordsInCdb ",e);
        }
        return queryCount;
    }

    /**
     * Same walk as getListOfActivities but keeps rows whose listName equals CARBS_LIST, and a
     * failing query is logged.
     */
    public List<CDBEventPrototype> getListOfFoods() {
        List<CDBEventPrototype> eventPrototypeList = new ArrayList<>();
        CDBDatabase database = CDBDatabase.getInstance(Dario.getInstance());
        Query query = database.getAuthorEventPrototypeQuery();
        try {
            QueryEnumerator result=query.run();
            while (result.hasNext()) {
                QueryRow row = result.next();
                Map<String, Object> value = (Map<String, Object>) row.getValue();
                try {
                    if (CDBEventPrototype.CARBS_LIST.equals(value.get(CDBEventPrototype.CDB_LIST_NAME_FIELD))) {
                        CDBEventPrototype eventPrototype = CDBEventPrototype.getByDocument(database, row.getDocument());
                        eventPrototypeList.add(eventPrototype);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            DarioUtils.logException("exception when getting the list of foods ",e);
        }
        return eventPrototypeList;
    }
}
