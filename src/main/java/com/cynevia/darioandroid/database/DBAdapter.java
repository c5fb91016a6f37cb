package com.cynevia.darioandroid.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.communication.sync.EventLogSyncStats;
import com.cynevia.darioandroid.communication.sync.ShortEventsData;
import com.cynevia.darioandroid.crypto.Crypto;
import com.cynevia.darioandroid.database.event.DarioEventBase;
import com.cynevia.darioandroid.database.event.DarioEventBatteryVoltage;
import com.cynevia.darioandroid.database.event.DarioEventCaloriesBurnt;
import com.cynevia.darioandroid.database.event.DarioEventCarbsConsumption;
import com.cynevia.darioandroid.database.event.DarioEventComboCarbsConsumption;
import com.cynevia.darioandroid.database.event.DarioEventDelete;
import com.cynevia.darioandroid.database.event.DarioEventFactory;
import com.cynevia.darioandroid.database.event.DarioEventGlucoseMeasurement;
import com.cynevia.darioandroid.database.event.DarioEventInsulinIntake;
import com.cynevia.darioandroid.database.event.DarioEventMeasurement;
import com.cynevia.darioandroid.database.event.DarioEventPedoMeasurement;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.database.event.DarioEventSugarProfile;
import com.cynevia.darioandroid.database.event.DarioEventTransaction;
import com.cynevia.darioandroid.database.event.DarioEventType;
import com.cynevia.darioandroid.database.event.DarioEventWeightMeasurement;
import com.cynevia.darioandroid.database.event.DarioTransactionEventEntity;
import com.cynevia.darioandroid.database.event.DarioUnsupportedDeviceEvent;
import com.cynevia.darioandroid.database.event.MealReference;
import com.cynevia.darioandroid.database.exception.NoCurrentSessionException;
import com.cynevia.darioandroid.fragments.membership.presenter.weeklyProgress.model.DayOfWeek;
import com.cynevia.darioandroid.notifications.db.DarioNotificationDbChange;
import com.cynevia.darioandroid.notifications.db.DarioNotificationDbNameChange;
import com.cynevia.darioandroid.notifications.db.DarioNotificationDbNewMeasurement;
import com.cynevia.darioandroid.notifications.db.DarioNotificationDbPhoneChange;
import com.cynevia.darioandroid.notifications.db.DarioNotificationDbWeightUnitsPropertyChange;
import com.cynevia.darioandroid.notifications.sync.DarioNotificationSyncNewEventAdded;
import com.cynevia.darioandroid.response.data.RegistrationResponse;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.GlucoseUtils;
import com.cynevia.darioandroid.utils.HockeyLogUtils;

import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

import org.joda.time.DateTime;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * Single access point to the app's SQLCipher database of sessions and events. There may be a
 * default adapter and a statistics adapter, each with its own helper and connection. Most public
 * methods hold dbLock for their whole body and call dbLock.notifyAll on the way out. Connections
 * are counted through openDBO and closeDBO.
 */
public class DBAdapter {

    private static final String TAG = "DBAdapter";

    /**
     * The Dario app
     */
    private final Dario app;

    /**
     * Guards creation of both the default and the statistics adapter.
     */
    public final static Object dbInstanceLock = new Object();
    /**
     * A BehaviorSubject replays the latest event to each new subscriber, so late subscribers still
     * learn whether an adapter is alive.
     */
    private final static BehaviorSubject<DBAdapterLifeCycleEvent> mDbInstanceCreatedNotifier = BehaviorSubject.create();

    /**
     * Per-adapter monitor. Helpers such as _deleteEvent call notifyAll on it and need the caller
     * to hold it.
     */
    public final Object dbLock = new Object();

    // SQLCIPHER
    private static final int DATABASE_VERSION = 8;

    public static final String DB_NAME_PREFIX = ".SQLITE";

    /**
     * volatile so the unlocked null check in getInstance sees the adapter assigned under
     * dbInstanceLock.
     */
    private static volatile DBAdapter instance = null;
    private static volatile DBAdapter statisticsInstance = null;

    private volatile DatabaseHelper DBHelper;
    private volatile SQLiteDatabase db;
    /**
     * Number of openDBO calls not yet matched by closeDBO; changed only under dbLock.
     */
    private volatile int connCount;

    /**
     * Shared by all adapters and reset only when the limit is passed, so failures from separate
     * getEvents calls add up.
     */
    private static int errorsCount = 0;
    private static final int errorsLimit = 3;

    private DBAdapter(Context context) {
        DarioUtils.log(TAG + " constructor");
        if (!(context instanceof Dario)) {
            context = context.getApplicationContext();
        }
        this.app = (Dario) context;
    }

    /**
     * The unlocked check is only a fast path; the field is re-checked under dbInstanceLock, so
     * only one adapter is created. Returns null while app.getDBName() is null.
     */
    public static DBAdapter getInstance(Context context) {
        if (instance == null) {
            Dario app = (context instanceof Dario) ? (Dario) context : (Dario) context.getApplicationContext();
            String dbName = app.getDBName();
            if (dbName != null) {
                synchronized (dbInstanceLock) {
                    if (instance == null) {
                        instance = new DBAdapter(context);
                        instance.openDBO(); //opens DBO, calls initDatabaseHelper() and creates db adapter instance
                        // Subscribers receive the adapter only after it has been opened. The
                        // adapter is held in a WeakReference.
                        notifyOnDbCreated(instance);
                    }
                    dbInstanceLock.notifyAll();
                }
            }
        }
        return instance;
    }

    /**
     * This method is for listening to db life cycle events.
     *
     * @return observable with the db instance, if the instance is not null. (called upon creation and destruction of the db instance).
     */
    public static Observable<DBAdapterLifeCycleEvent> registerForDbLifecycleEvents() {
        return mDbInstanceCreatedNotifier.asObservable();
    }

    /**
     * DANGER: This method may return null!! use only in the proper sync block.
     *
     * @return the DB adapter instance that will be used as default for all clients on the application.
     */
    public static DBAdapter getInstance() {
        return getInstance(Dario.getInstance());
    }

    /**
     * A db adapter instance that will be used only for statistics purposes.
     *
     * @param context the context to grab resources from.
     * @return the db instance
     */
    public static DBAdapter getInstanceForStatistics(Context context) {
        // A separate adapter with its own helper and connection to the same file. It is not
        // announced to lifecycle subscribers.
        if (statisticsInstance == null) {
            Dario app = (context instanceof Dario) ? (Dario) context : (Dario) context.getApplicationContext();
            String dbName = app.getDBName();
            if (dbName != null) {
                synchronized (dbInstanceLock) {
                    if (statisticsInstance == null) {
                        statisticsInstance = new DBAdapter(context);
                        statisticsInstance.openDBO(); //opens DBO, calls initDatabaseHelper() and creates db adapter statisticsInstance
                    }
                    dbInstanceLock.notifyAll();
                }
            }
        }
        return statisticsInstance;
    }

    /**
     * Closes the statistics adapter's connection and helper; the default adapter is left as it is.
     */
    public static void cleanStatisticsInstance() {
        if (statisticsInstance != null) {
            statisticsInstance.closeAllDBOs();
        }
        statisticsInstance = null;
    }

    /**
     * Gets database and calls {@link #openDBO()}
     *
     * @return the sq lite database
     * @throws SQLException the sql exception
     */
    public SQLiteDatabase getDBO() throws SQLException {
        // Each call counts as one open and must be paired with closeDBO.
        return openDBO();
    }

    /**
     * Gets database and calls {@link #initDatabaseHelper()}
     *
     * @return the sq lite database
     * @throws SQLException the sql exception
     */
    private SQLiteDatabase openDBO() throws SQLException {
        synchronized (dbLock) {
            // Reuses the open connection; the condition reduces to db != null && db.isOpen().
            // Every reuse acquires a reference that the matching closeDBO releases.
            if (db != null && (db == null || db.isOpen())) {
                db.acquireReference();
                connCount++;
            } else {
                // Logs a placeholder, not the secret.
                DarioUtils.log("getUserSecret=<hidden>");
                initDatabaseHelper();
                // The user secret is the SQLCipher key, so opening fails if it differs from the
                // key the file was created with. The helper must exist first because it supplies
                // the file name.
                db = DBHelper.getWritableDatabase(app.getUserSecret());
                connCount++;
            }
            dbLock.notifyAll();
            return db;
        }
    }

    /**
     * Should invoke after every single or set of events operation is completed.
     */
    public void closeDBO() {
        // Reference counting. Each openDBO adds one to connCount and holds a database reference;
        // each closeDBO takes one away. A reference is released only while the count stays above
        // zero, so the first reference is kept and the connection stays open between operations.
        // Example: going from 2 to 1 releases a reference, going from 1 to 0 releases none. A call
        // at count 0 changes nothing.
        synchronized (dbLock) {
            try {
                if (db != null && db.isOpen() && connCount > 0) {
                    if (connCount > 0)
                        connCount--;
                    if (connCount > 0)
                        db.releaseReference();
                }
            } finally {
                dbLock.notifyAll();
            }
        }
    }

    /**
     * Closes the connection and the helper whatever connCount is. When this is the default
     * adapter, also clears the default singleton field and emits a lifecycle event with isAlive
     * false. The next getInstance(Context) then creates and opens a new adapter.
     */
    public void closeAllDBOs() {
        synchronized (dbLock) {
            try {
                connCount = 0;
                db.close();
                db = null;
                DBHelper.close();
                DBHelper = null;
                if (instance == this) {
                    instance = null;
                    notifyOnDbDestroyed();
                }
            } finally {
                dbLock.notifyAll();
            }
        }
    }

    /**
     * ********** SESSION *************
     */


    /**
     * Get multiple sessions objects from DB cursor
     *
     * @param cursor the cursor moves to holding DB result
     * @return list of sessions fetched from such cursor
     */
    private ArrayList<Session> getSessionsFromCursor(Cursor cursor) {
        // Consumes the cursor: reads every row, closes it and calls closeDBO.
        Session item;
        ArrayList<Session> items = new ArrayList<>();
        while (cursor.moveToNext()) {
            item = new Session();
            item.setId(cursor.getLong(cursor.getColumnIndex("id")));
            // osid, nextId and isFull may be NULL in the table and are read as null.
            item.setOsid(getNullableLong(cursor, "osid"));
            item.setNextId(getNullableLong(cursor, "nextId"));
            item.setIsFull(getNullableBoolean(cursor, "isFull"));
            items.add(item);
        }
        cursor.close();
        closeDBO();
        return items;
    }

    /**
     * Get session's DB object from DB according to select and where operators
     *
     * @param where  the condition string to place for SQLQuery
     * @param params the params to place for SQLQuery
     * @return list of sessions fetched from query
     * @throws SQLException the sql exception
     */
    private ArrayList<Session> getSessions(String where, String[] params)
            throws SQLException {
        SQLiteDatabase db = openDBO();
        Cursor c = null;

        try {
            c = db.rawQuery("SELECT * FROM session"
                    + (where != null ? " WHERE " + where : "")
                    + " ORDER BY id", params);

            return getSessionsFromCursor(c);
        } finally {
            if (c != null) {
                c.close();
            }
            closeDBO();
        }
    }

    /**
     * Will perform select count(1) from with where = WHERE and return true if the result is > 0.
     * @param query the query to execute, should return number of rows
     * @param selectionArgs args if exist.
     * @return true in case select count(1) ... > 0 else false.
     * @throws SQLException in case error.
     */
    public boolean runQueryForTrueFalseResult(String query, String[] selectionArgs) throws SQLException {
        // Returns true when the query yields at least one row; the values inside the rows are not
        // read.
        SQLiteDatabase db = openDBO();
        Cursor c = null;
        int numOfResults = 0;
        try {
            c = db.rawQuery(query, selectionArgs);
            numOfResults = c != null ? c.getCount() : 0;
        } finally {
            if (c != null) {
                c.close();
            }
            closeDBO();
        }
        return numOfResults > 0;
    }

    /**
     * Gets session by id.
     *
     * @param id the id
     * @return the session with this id, or null if not found
     */
    public Session getSessionById(Long id) {
        synchronized (dbLock) {

            Session res = null;
            try {
                ArrayList<Session> ss = getSessions(
                        "id=?",
                        new String[]{id.toString()});
                if (ss != null && !ss.isEmpty()) {
                    res = ss.get(0);
                }
                return res;
            } finally {
                dbLock.notifyAll();
            }
        }
    }

    /**
     * Gets current session.
     *
     * @param getUncommitted true to return uncommitted session, false other wise
     * @return the current session
     * @throws SQLException the sql exception
     */
    public Session getCurrentSession(boolean getUncommitted) throws SQLException {
        synchronized (dbLock) {
            Session res = null;
            try {
                ArrayList<Session> currentSession;
                if (getUncommitted) {
                    // Session state is held in nextId. NULL is a closed session awaiting commit, 0
                    // is the current session, and a positive value is a committed session pointing
                    // to its successor. The unique constraint allows only one row at 0, while
                    // several rows may be NULL.
                    currentSession = getSessions("nextId is null", null);
                    DarioUtils.log("CURRENT UNCOMMITED SESSION " + (currentSession != null && !currentSession.isEmpty() ? currentSession.get(0).toJson().toString() : "null"));
                } else {
                    currentSession = getSessions("nextId=?", new String[]{"0"});
                    DarioUtils.log("CURRENT SESSION " + (currentSession != null && !currentSession.isEmpty() ? currentSession.get(0).toJson().toString() : "null"));
                    if (currentSession.isEmpty()) {
                        // No current session yet, so one is inserted with no osid and nextId 0 and
                        // returned directly. This read can therefore create a row.
                        return addSession(db, null, 0l);
                    }
                }
                if (currentSession != null && !currentSession.isEmpty()) {
                    res = currentSession.get(0);
                }
                return res;
            } finally {
                dbLock.notifyAll();
            }
        }
    }

    /**
     * Gets last commited session
     *
     * @return the last committed and full session
     */
    public Session getLastCommitedSession() {
        // Picks the full session with the largest positive nextId. Returns null while no session
        // has been committed.
        synchronized (dbLock) {
            Session res = null;
            SQLiteDatabase db = openDBO();
            Cursor c = null;

            try {
                c = db.rawQuery("select * from session"
                                + " where isFull=? and nextId>? order by nextId desc limit 1",
                        new String[]{"1", "0"});

                ArrayList<Session> currentSession = getSessionsFromCursor(c);
                if (currentSession != null && !currentSession.isEmpty()) {
                    res = currentSession.get(0);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
                closeDBO();
                dbLock.notifyAll();
            }
            return res;
        }
    }

    /**
     * Count events belonging to given session
     *
     * @param sessionID session ID for session being filtered
     * @param isDeleted leave null for showing all deleted state or true|false to filter by event deleted flag
     * @return number of events belonging to session
     */
    public long getSessionEventCount(Long sessionID, Boolean isDeleted) {
        // A null sessionID throws InvalidParameterException instead of counting all events.
        if (sessionID == null) {
            throw new InvalidParameterException("sessionID can't be null");
        }

        long res = 0;
        SQLiteDatabase db = openDBO();
        Cursor c = null;
        try {
            // Only the Long and the fixed 0 or 1 are spliced into the SQL.
            String qry = "SELECT COUNT(1) FROM event WHERE sid = " + sessionID;
            if (isDeleted != null) {
                qry += " AND deleted = " + (isDeleted ? "1" : "0");
            }
            String query = qry;
            c = db.rawQuery(query, null);
            // COUNT always yields exactly one row.
            c.moveToNext();
            res = c.getLong(0);

            return res;
        } finally {
            if (c != null) {
                c.close();
            }
            closeDBO();
        }
    }

    /**
     * return session newly inserted, marked as full
     */
    private Session addSession(SQLiteDatabase db, Long osid, Long next) throws SQLException {
        return addSession(db, osid, next, Boolean.TRUE);
    }

    /**
     * return session newly inserted
     */
    private Session addSession(SQLiteDatabase db, Long osid, Long next, Boolean isFull) throws SQLException {
        // An upsert keyed by osid. An existing row with this osid gets the new nextId and isFull;
        // otherwise a row is inserted. A null osid always inserts, because NULLs never match and
        // the unique osid column allows several of them. isFull is stored as 1 or 0.
        Session res = new Session();

        ContentValues values = new ContentValues();

        res.setOsid(osid);
        res.setNextId(next);
        res.setIsFull(isFull);

        // check in db
        long sessionId = -1;
        Cursor c = null;

        try {
            db.beginTransaction();
            String[] params = null;
            if (osid != null) {
                params = new String[]{osid.toString()};
                c = db.rawQuery("select id from session where osid=?", params);
                DarioUtils.log("select id from session where osid=?" + "; " + Arrays.toString(params));
            }

            // session already exists
            if (c != null && c.getCount() != 0) {
                c.moveToFirst();
                sessionId = c.getLong(0);
                res.setId(sessionId);

                // update session
                values.put("nextId", next);
                values.put("isFull", Integer.valueOf(isFull ? 1 : 0));
                db.update("session", values, "osid=?", new String[]{osid.toString()});
                DarioUtils.log("UPDATE TO SESSION " + res.toJson().toString());
            } else {
                // insert session
                values.put("osid", osid);
                values.put("nextId", next);
                values.put("isFull", Integer.valueOf(isFull ? 1 : 0));
                // insert yields -1 when the row cannot be stored, for example when nextId is
                // already taken; that -1 becomes the session id.
                sessionId = db.insert("session", null, values);
                res.setId(sessionId);
                DarioUtils.log("INSERT SESSION " + res.toJson().toString());
            }

            db.setTransactionSuccessful();
            return res;
        } finally {
            if (c != null) {
                c.close();
            }

            try {
                // Failures while ending the transaction are swallowed.
                db.endTransaction();
            } catch (Throwable e) {
            }
            closeDBO();
        }
    }

    /**
     * Add a Session to the database, replacing existing one.
     *
     * @param osid   is the old session id
     * @param next   is the next session id to use
     * @param isFull is the old session full
     * @return the new session, or null if osid or next is not positive
     * @throws SQLException the sql exception
     */
    public Session addSession(Long osid, Long next, Boolean isFull) throws SQLException {
        // Returns null without touching the database unless both osid and next are positive.
        synchronized (dbLock) {
            Session res = null;
            try {
                if (osid > 0 && next > 0) {
                    SQLiteDatabase db = openDBO();
                    try {
                        res = addSession(db, osid, next, isFull);
                    } finally {
                        closeDBO();
                    }
                }
            } finally {
                dbLock.notifyAll();
            }
            return res;
        }
    }

    /**
     * Creates a new session.
     *
     * @return new Session
     * @throws SQLException the sql exception
     */
    public Session newSession() throws SQLException {
        // Starts a new current session. nextId is unique, so the old current row must first leave
        // 0 before the new row can take 0. It moves to NULL, meaning closed but not yet committed.
        // Doing the two steps in the other order would break the unique constraint.
        synchronized (dbLock) {
            Session res = null;
            try {
                ContentValues values = new ContentValues();

                // getCurrentSession(false) itself inserts a current session when none exists.
                Session localCurrentSession = getCurrentSession(false);

                SQLiteDatabase db = openDBO();

                // addSession begins a nested transaction on the same connection. Nothing is
                // committed until this outer transaction ends successfully.
                db.beginTransaction();

                if (localCurrentSession == null) {
                    res = addSession(db, null, 0l);
                } else {

                    values.put("nextId", (Long) null);
                    db.update("session", values, "id=?", new String[]{String.valueOf(localCurrentSession.getId())});
                    // insert session
                    res = addSession(db, null, 0l, true);
                }
                DarioUtils.log("NEW SESSION " + res.toJson().toString());

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                closeDBO();
                dbLock.notifyAll();
            }
            return res;
        }
    }

    /**
     * Update a session
     *
     * @param session to update
     * @return true if ok, false otherwise (also returns false in case of records already exists with the
     * new osid.
     */
    public boolean updateSession(Session session) {
        return updateSessions(new Session[]{session});
    }

    /**
     * Update sessions
     *
     * @param sessions to update
     * @return true if ok, false otherwise (also returns false in case of records already exists with the
     * new osid.
     */
    public boolean updateSessions(Session[] sessions) {
        // All or nothing. If any session id matches no row, the loop stops and the transaction
        // rolls back, undoing the earlier updates too. For each session, events still lacking an
        // oosid receive the session's osid.
        synchronized (dbLock) {
            boolean res = false;
            SQLiteDatabase db = null;
            try {
                db = openDBO();
                db.beginTransaction();
                res = true;

                for (Session session : sessions) {
                    String[] params = new String[]{String.valueOf(session.getId())};

                    int update = db.update("session", session.getContentValues(), "id=?", params);

                    ContentValues values = new ContentValues();
                    values.put("oosid", session.getOsid());
                    // Runs before the row check, but a failed batch rolls it back along with
                    // everything else.
                    db.update("event", values, "sid=? AND oosid is NULL ", params);

                    if (update == 0) {
                        res = false;
                        break;
                    }
                }

                if (res) {
                    db.setTransactionSuccessful();
                }
            } finally {
                db.endTransaction();
                closeDBO();
                dbLock.notifyAll();
            }
            return res;
        }
    }

    /**
     * Initializes first session's osid according to new signed in / registered existing user
     *
     * @param response the registration response holding the offline session id, may be null
     * @return true if a current session exists
     */
    public boolean initializeFirstSession(RegistrationResponse response) {
        // An offline session id that is missing or not a number leaves osid null. The osid is
        // written only if the current session has none, so an existing value is never overwritten.
        Long osid = null;
        boolean res = false;

        // get osid
        if (response != null && null != response.offline_session_id) {
            try {
                osid = Long.parseLong(response.offline_session_id);
            } catch (NumberFormatException nfe) { /* intentionally left blank */ }
        }

        // get current sess
        synchronized (dbLock) {
            Session curr = this.getCurrentSession(false);
            res = (curr != null);

            // set osid to first session
            if (null == curr.getOsid() && osid != null) {
                curr.setOsid(osid);
                updateSession(curr);
            }
        }

        return res;
    }

    /**
     * ********** EVENT *************
     */


    /**
     * Add event to the database
     *
     * @param db is the sqclipher database to run on
     * @return the row id of the inserted event
     * @throws SQLException the sql exception
     */
    private Long addEvent(SQLiteDatabase db, DarioEventBase eventData) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put("eid", eventData.getEid());
        cv.put("dts", eventData.getDts());
        cv.put("sid", eventData.getSid());
        cv.put("oeid", eventData.getOeid());
        cv.put("oosid", eventData.getOosid());
        cv.put("note", eventData.getNote());

        // Metadata
        if (eventData.getMetadata() != null) {
            cv.put("metadata", eventData.getMetadata().toString());
        }

        cv.put("type", eventData.getType());

        // trid links a measurement event to its transaction row; other types leave it NULL.
        if (eventData instanceof DarioEventMeasurement) {
            cv.put("trid", ((DarioEventMeasurement) eventData).getTrid());
        }

        // Types without a case here store only the common columns set above.
        switch (DarioEventType.fromString(eventData.getType())) {
            case BATTERY_VOLTAGE:
                DarioEventBatteryVoltage eventBatteryVoltage = (DarioEventBatteryVoltage) eventData;
                cv.put("version", Integer.valueOf(eventBatteryVoltage.getVersion()));
                cv.put("batteryData", eventBatteryVoltage.getBatteryData());
                cv.put("model", Integer.valueOf(eventBatteryVoltage.getModel()));
                cv.put("serial", Integer.valueOf(eventBatteryVoltage.getSerial()));
                cv.put("glucometerID", Long.valueOf(eventBatteryVoltage.getGlucometerID()));
                break;

            case TRANSACTION_EVENT:
                cv.put("lat", ((DarioEventTransaction) eventData).getLatitude());
                cv.put("lon", ((DarioEventTransaction) eventData).getLongitude());
                cv.put("addr", ((DarioEventTransaction) eventData).getAddress());
                break;

            case GLUCOSE_MEASUREMENT:
                DarioEventGlucoseMeasurement m = (DarioEventGlucoseMeasurement) eventData;
                // putEventSpecValues writes every one of its columns, so the unused ones are
                // stored as explicit NULL. Its arguments are positional and must follow the
                // parameter order.
                putEventSpecValues(cv, m.getGlucoseValue(), m.getMealReference(), m.getGlucometerID(), null, null, null, null, null, null, null, null, null,null, null, null, null, null, null, null);
                break;

            case INSULIN_INTAKE:
                DarioEventInsulinIntake i = (DarioEventInsulinIntake) eventData;
                // medicationKind is stored as its toString text; a null kind stays NULL.
                putEventSpecValues(cv, null, null, null, i.getInsulineUnits(), i.getMedicationType(), (i.getMedicationKind() == null ? null : i.getMedicationKind().toString()), null, null, null, null, null, null,null, null, null, null, null, null, null);
                break;

            case CARBS_CONSUMPTION:
                DarioEventCarbsConsumption c = (DarioEventCarbsConsumption) eventData;
                // ccid, the last argument, is the row id of the combo event that the cc join
                // follows.
                putEventSpecValues(cv, null, null, null, null, null, null, c.getCarbsNetWeight(), c.getFoodEnergy(), null, null, null, null, null, null,null, null, null, null, c.getCcid());
                break;

            case CALORIES_BURNT:
                DarioEventCaloriesBurnt e = (DarioEventCaloriesBurnt) eventData;
                putEventSpecValues(cv, null, null, null, null, null, null, null, null, e.getEnergyBurnt(), null, null, null, null, null, null, null, null, null, null);
                break;

            case WEIGHT_MEASUREMENT:
                DarioEventWeightMeasurement weightEvent = (DarioEventWeightMeasurement) eventData;
                cv.put("weightValue", weightEvent.getWeightValue());
                break;
            case PEDO_MEASUREMENT:
                DarioEventPedoMeasurement pedoEvent = (DarioEventPedoMeasurement) eventData;
                cv.put("steps", pedoEvent.getStepsCount());
                break;
            case STATIC_DATA_CHANGE:
                DarioEventStaticDataChange sdc = (DarioEventStaticDataChange) eventData;
                String propertyID = sdc.getPropertyID();
                String value = null;
                if (sdc.getValue() != null) {
                    value = sdc.getValue().toString();
                }
                // The value is stored as its toString text.
                putEventSpecValues(cv, null, null, null, null, null, null, null, null, null, propertyID, value, null, null, null, null, null, null, null, null);
                break;

            case DELETE:
                break;

            case SUGAR_PROFILE:
                DarioEventSugarProfile se = (DarioEventSugarProfile) eventData;
                cv.put("name", se.getName());
                cv.put("message", se.getMessage());
                cv.put("state", se.getState());
                cv.put("duration", se.getDuration());
                cv.put("startDate", se.getStartDate());
                cv.put("endDate", se.getEndDate());
                cv.put("startTime", se.getStartTime());
                cv.put("endTime", se.getEndTime());
                break;
        }

        // insert returns the new row id, or -1 when the row cannot be stored; either way it
        // becomes the event's id. The sync broadcast below fires before the surrounding
        // transaction commits, and a rollback does not retract it.
        Long id = db.insert("event", null, cv);
        DarioUtils.log("INSERT event" + eventData.toJson(null).toString());

        // notify sync client about new event
        Dario.getNotificationManager().broadcast(new DarioNotificationSyncNewEventAdded(eventData));

        return id;
    }

    /**
     * write an event specific values to the ContentValues :) param are here only to be clearer
     * use for each of the events static data change/glucose/cc................
     */
    private void putEventSpecValues(ContentValues cv, Float glucoseValue, String mealReference, Long glucometerID,
                                    Float insulineUnits, String medicationType, String
                                            medicationKind, Float carbsNetWeight, Float foodEnergy, Float energyBurnt, String propertyID, String eventValue, String name,
                                    Boolean state,
                                    Long duration, Long startDate, Long endDate, Long startTime, Long
                                            endTime,
                                    Long ccid) {

        cv.put("glucoseValue", glucoseValue);
        cv.put("mealReference", mealReference);
        cv.put("glucometerID", glucometerID);

        cv.put("insulineUnits", insulineUnits);
        cv.put("medicationType", medicationType);
        cv.put("medicationKind", medicationKind);

        cv.put("carbsNetWeight", carbsNetWeight);
        cv.put("foodEnergy", foodEnergy);

        cv.put("energyBurnt", energyBurnt);

        cv.put("propertyID", propertyID);
        cv.put("value", eventValue);

        cv.put("name", name);
        cv.put("state", state);
        cv.put("duration", duration);
        cv.put("startDate", startDate);
        cv.put("endDate", endDate);
        cv.put("startTime", startTime);
        cv.put("endTime", endTime);

        cv.put("ccid", ccid);
    }

    /**
     * get an event id to be used for addEvent
     */
    public Long getNewEventId(Session session) {
        Long res = 0l;
        SQLiteDatabase db = openDBO();
        Cursor c = null;

        try {
            c = db.rawQuery("select max(eid) from event where sid=?", new String[]{String.valueOf(session.getId())});
            if (c.moveToFirst()) {
                // For an empty session max() yields NULL, which getLong reads as 0, so the first
                // eid is 1.
                res = c.getLong(0) + 1;
            }
        } finally {
            if (c != null) {
                c.close();
            }
            closeDBO();
        }

        return res;
    }

    /**
     * inserts the events using the given db object - DO NOT use this when this is a change event
     */
    private DarioEventBase[] _addEvents(SQLiteDatabase db, DarioEventBase[] events) throws SQLException, NoCurrentSessionException {
        // Fills only the keys that are missing, all from the current session. sid is the session
        // id, eid the next free eid in the session, and dts the current time. oosid is the session
        // osid, which may be null. oeid is set to eid, so a new event is its own original, which
        // is why it must come after eid is set. Throws NoCurrentSessionException when there is no
        // current session.
        Session session = getCurrentSession(false);
        if (session != null) {
            for (DarioEventBase eventData : events) {
                if (eventData.getSid() == null) {
                    eventData.setSid(session.getId());
                }
                if (eventData.getEid() == null) {
                    // getNewEventId uses the same connection, so it sees rows inserted earlier in
                    // this batch and a batch gets consecutive eids. Example: a session whose
                    // highest eid is 7 gives three new events 8, 9 and 10.
                    eventData.setEid(getNewEventId(session));
                }
                if (eventData.getDts() == null) {
                    eventData.setDts(new Date().getTime());
                }
                if (eventData.getOosid() == null) {
                    eventData.setOosid(session.getOsid());
                }
                if (eventData.getOeid() == null) {
                    eventData.setOeid(eventData.getEid());
                }
                // right here we will insert the events in the DB
                eventData.setId(addEvent(db, eventData));
            }

            return events;
        } else {
            throw new NoCurrentSessionException();
        }
    }

    /**
     * use this method when not using provided db object - DO NOT use this when this is a change event
     */
    private DarioEventBase[] _addEvents(DarioEventBase[] events) throws SQLException, NoCurrentSessionException {
        // The whole batch runs in one transaction: if any insert throws, none of the events is
        // stored. Their keys have already been filled in by then.
        SQLiteDatabase db = openDBO();
        try {
            db.beginTransaction();
            _addEvents(db, events);
            db.setTransactionSuccessful();
        } finally {
            try {
                db.endTransaction();
            } catch (Throwable ex) {
            }
            closeDBO();
        }
        return events;
    }

    /**
     * use this method to add an array of DarioEventMeasurement childrens
     */
    public <T extends DarioEventMeasurement> T[] addEvent(T[] events) throws SQLException {
        synchronized (dbLock) {
            try {
                DarioEventMeasurement[] res = (DarioEventMeasurement[]) _addEvents(events);
                return (T[]) res;
            } finally {
                dbLock.notifyAll();
            }
        }
    }

    /**
     * use this method to add an array of DarioEventBatteryVoltage
     */
    public <T extends DarioEventBatteryVoltage> T[] addEvent(T[] events) throws SQLException {
        synchronized (dbLock) {
            try {
                DarioEventBatteryVoltage[] res = (DarioEventBatteryVoltage[]) _addEvents(events);
                return (T[]) res;
            } finally {
                dbLock.notifyAll();
            }
        }
    }

    /**
     * use this method to add a set of transaction events
     */
    public void addTransactionEventsSet(DarioTransactionEventEntity entity) throws SQLException {
        // Insert order matters. The transaction row is stored first, so its row id exists when
        // bindMeasurementEventsWithTransactionEvent links the children to it. Combos are stored
        // before bindCombos runs, and carbs after it. Each part goes through _changeEvents, so
        // rows that already have a sid are stored as edits. A null entity is ignored. An exception
        // before setTransactionSuccessful rolls every part back; it is logged and rethrown.
        if (entity == null) {
            return;
        }

        synchronized (this.dbLock) {
            SQLiteDatabase db = openDBO();

            try {
                db.beginTransaction();

                // _changeEvents returns the stored copy carrying its new row id, which the
                // children need as their trid.
                DarioEventTransaction[] tr = {entity.getTransactionEvent()};
                DarioEventTransaction trWithId[] = _changeEvents(db, tr);
                entity.bindMeasurementEventsWithTransactionEvent(trWithId[0]);

                if (entity.getCaloriesBurntEvents() != null) {
                    _changeEvents(db, entity.getCaloriesBurntEvents());
                }

                if (entity.getGlucoseMeasurementEvent() != null) {
                    _changeEvents(db, new DarioEventGlucoseMeasurement[]{entity.getGlucoseMeasurementEvent()});
                }

                if (entity.getWeightMeasurementEvent() != null) {
                    _changeEvents(db, new DarioEventWeightMeasurement[]{entity.getWeightMeasurementEvent()});
                }

                List<DarioEventInsulinIntake> insulinListFromDb = entity.getInsulinIntakeEventList();
                if (insulinListFromDb != null) {
                    DarioEventInsulinIntake eventsFromDb[] = new DarioEventInsulinIntake[insulinListFromDb.size()];
                    insulinListFromDb.toArray(eventsFromDb);
                    _changeEvents(db, eventsFromDb);
                }

                DarioEventComboCarbsConsumption[] combos = entity.getComboCarbsConsumptionEventsArray();
                if (combos != null && combos.length > 0) {
                    _changeEvents(db, combos);
                }

                entity.bindCombos();

                DarioEventCarbsConsumption[] carbs = entity.getCarbsConsumptionEventsArray();
                if (carbs != null && carbs.length > 0) {
                    _changeEvents(db, carbs);
                }

                db.setTransactionSuccessful();

                // Sent after the transaction is marked successful but before it ends. Without a
                // glucose reading, a notification with false is sent instead.
                if (entity.getGlucoseMeasurementEvent() != null) {
                    Dario.getNotificationManager().broadcast(new DarioNotificationDbNewMeasurement(entity.getGlucoseMeasurementEvent().getDts(), entity.getGlucoseMeasurementEvent().getEid(), entity.getGlucoseMeasurementEvent().getSid(), GlucoseUtils.isGlucometerMeasurement(entity.getGlucoseMeasurementEvent())));
                } else {
                    Dario.getNotificationManager().broadcast(new DarioNotificationDbNewMeasurement(false));
                }
            } catch (Exception e) {
                DarioUtils.logException("exception in addTransactionEventsSet: ", e);
                throw e;
            } finally {
                try {
                    db.endTransaction();
                } catch (Throwable ex) {
                }
                closeDBO();
                dbLock.notifyAll();
            }
        }
    }

    /**
     * this method adds the <tt>events</tt> using the given db object
     */
    private <T extends DarioEventBase> T[] addEvent(SQLiteDatabase db, T[] events) throws SQLException {
        T[] res = (T[]) _addEvents(db, events);
        return res;
    }

    /**
     * use this method to add a single battery voltage event
     */
    public <T extends DarioEventBatteryVoltage> T addEvent(T event) throws SQLException {
        // Returns the stored copy, or null when the array comes back empty.
        DarioEventBatteryVoltage[] events = {event};
        events = addEvent(events);
        return events != null && events.length > 0 ? (T) events[0] : null;
    }

    /**
     * use this method to add a single measurement event
     */
    public <T extends DarioEventMeasurement> T addEvent(T event) throws SQLException {
        DarioEventMeasurement[] events = {event};
        events = addEvent(events);
        Dario.getNotificationManager().broadcast(new DarioNotificationSyncNewEventAdded(event));

        return  events!= null && events.length > 0 ? (T) events[0] : null;
    }

    /**
     * Fills missing trid/ccid references of events from their transaction/combo original keys.
     */
    public static void ensureReferenceIntegrity(SQLiteDatabase db) throws SQLException {
        // Fills trid and ccid where they are NULL from the stored reference keys (troosid/troeid,
        // ccoosid/ccoeid). The target is the non-deleted row whose oosid and oeid match. Example:
        // a row with troosid 900 and troeid 3 gets the id of the live row keyed 900:3 as its trid.
        // Runs on every open and after bulk saves, so a reference can be written as keys before
        // the referenced row exists.
        String update1 = String.format("update event set %s = ? where rowid = ?", "trid");
        String update2 = String.format("update event set %s = ? where rowid = ?", "ccid");
        String select1 = String.format("select pe.id as pid, e.rowid as id from event pe inner join event e where e.%s is null and pe.oosid = e.%s and pe.oeid = e.%s and pe.deleted = 0 and e.deleted = 0",
                "trid", "troosid", "troeid");
        String select2 = String.format("select pe.id as pid, e.rowid as id from event pe inner join event e where e.%s is null and pe.oosid = e.%s and pe.oeid = e.%s and pe.deleted = 0 and e.deleted = 0",
                "ccid", "ccoosid", "ccoeid");

        updateReferenceFrom(db, select1, update1);
        updateReferenceFrom(db, select2, update2);
    }

    /**
     * Update the events object reference from ids list, using the given sql query.
     */
    private static void updateReferenceFrom(SQLiteDatabase db, String select, String update) throws SQLException {
        // The update is compiled once and rebound for each match; clearing the bindings each time
        // keeps values from carrying over.
        SQLiteStatement stmt = db.compileStatement(update);
        Cursor cur = db.rawQuery(select, null);
        try {
            while (cur != null && cur.moveToNext()) {
                long pid = cur.getLong(0);
                long childId = cur.getLong(1);
                stmt.clearBindings();
                stmt.bindLong(1, pid);
                stmt.bindLong(2, childId);
                stmt.executeUpdateDelete();
            }
        } finally {
            cur.close();
            stmt.close();
        }
    }

    /**
     * Performs batch insert of events.
     * <P>
     * Not to be used on runtime when adding events - use the corresponding addEvent method instead
     *
     * @param session session to set to every added event
     * @param events  events to insert to database
     * @throws SQLException the sql exception
     */
    public void saveEvents(Session session, List<DarioEventBase> events) throws SQLException{
        // Bulk insert of events that already carry their keys. eid, dts, oeid and oosid must be
        // non-null because they are unboxed, and sid is overwritten with the session's id.
        // Optional fields are bound only when present. Transaction and combo links are stored as
        // keys and turned into trid/ccid before commit, so the order of the list does not matter.
        synchronized (this.dbLock) {
            SQLiteDatabase db = openDBO();
            db.beginTransaction();
            DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, "event");
            try {
                final int idEEID = ih.getColumnIndex("eid");
                final int idEDTS = ih.getColumnIndex("dts");
                final int idSID = ih.getColumnIndex("sid");
                final int idEventOEID = ih.getColumnIndex("oeid");
                final int idEventOSID = ih.getColumnIndex("oosid");
                final int idEventNote = ih.getColumnIndex("note");
                final int idEventMetadata = ih.getColumnIndex("metadata");
                final int idEventType = ih.getColumnIndex("type");
                final int idEventTROEID = ih.getColumnIndex("troeid");
                final int idEventTROSID = ih.getColumnIndex("troosid");
                final int idEventLAT = ih.getColumnIndex("lat");
                final int idEventLONG = ih.getColumnIndex("lon");
                final int idEventADDR = ih.getColumnIndex("addr");

                //GlucoseMeasurement Specific
                final int idEventGlucoseValue = ih.getColumnIndex("glucoseValue");
                final int idEventMealReference = ih.getColumnIndex("mealReference");
                final int idEventGlucometerId = ih.getColumnIndex("glucometerID");

                //InsulinIntake Specific
                final int idEventInsulineUnits = ih.getColumnIndex("insulineUnits");
                final int idEventMedicationType = ih.getColumnIndex("medicationType");
                final int idEventMedicationKind = ih.getColumnIndex("medicationKind");

                //CarbsConsumption Specific
                final int idEventCarbsNetWeight = ih.getColumnIndex("carbsNetWeight");
                final int idEventFoodEnergy = ih.getColumnIndex("foodEnergy");
                final int idEventCCOEID = ih.getColumnIndex("ccoeid");
                final int idEventCCOSID = ih.getColumnIndex("ccoosid");

                //CaloriesBurnt Specific
                final int idEventEnergyBurnt = ih.getColumnIndex("energyBurnt");

                //StaticDataChange Specific
                final int idSDCPropertyID = ih.getColumnIndex("propertyID");
                final int idSDCValue = ih.getColumnIndex("value");

                //SugarProfile Specific
                final int idSugarProfileName = ih.getColumnIndex("name");
                final int idSugarProfileMessage = ih.getColumnIndex("message");
                final int idSugarProfileState = ih.getColumnIndex("state");
                final int idSugarProfileDuration = ih.getColumnIndex("duration");
                final int idSugarProfileStartDate = ih.getColumnIndex("startDate");
                final int idSugarProfileEndDate = ih.getColumnIndex("endDate");
                final int idSugarProfileStartTime = ih.getColumnIndex("startTime");
                final int idSugarProfileEndTime = ih.getColumnIndex("endTime");

                //newly added events
                final int idWeightMeasurement = ih.getColumnIndex("weightValue");
                final int idPedoMeasurement = ih.getColumnIndex("steps");

                DarioEventBase e;

                for (Iterator<DarioEventBase> iterator = events.iterator(); iterator.hasNext(); ) {
                    e = iterator.next();
                    e.setSid(session.getId());
                    // Each row starts with cleared bindings, so no value from the previous row
                    // leaks into a column left unbound.
                    ih.prepareForInsert();
                    ih.bind(idEEID, e.getEid().longValue());
                    ih.bind(idEDTS, e.getDts().longValue());
                    ih.bind(idSID, e.getSid().longValue());
                    ih.bind(idEventOEID, e.getOeid().longValue());
                    ih.bind(idEventOSID, e.getOosid().longValue());
                    ih.bind(idEventNote, e.getNote());

                    // event metadata, may be null (for sys generated events).
                    // in case it is not, convert json obj to a string and put it into a row.
                    if (e.getMetadata() != null) {
                        ih.bind(idEventMetadata, e.getMetadata().toString());
                    }

                    ih.bind(idEventType, e.getType());

                    if (e instanceof DarioEventMeasurement) {
                        if (((DarioEventMeasurement) e).getJsonTroeid() != null) {
                            ih.bind(idEventTROEID, ((DarioEventMeasurement) e).getJsonTroeid().longValue());
                        }
                        if (((DarioEventMeasurement) e).getJsonTroosid() != null) {
                            ih.bind(idEventTROSID, ((DarioEventMeasurement) e).getJsonTroosid().longValue());
                        }
                    }

                    switch (DarioEventType.fromString(e.getType())) {
                        case TRANSACTION_EVENT:
                            DarioEventTransaction tre = (DarioEventTransaction) e;
                            if (tre.getLatitude() != null) {
                                ih.bind(idEventLAT, tre.getLatitude().doubleValue());
                            }
                            if (tre.getLongitude() != null) {
                                ih.bind(idEventLONG, tre.getLongitude().doubleValue());
                            }
                            if (tre.getAddress() != null) {
                                ih.bind(idEventADDR, tre.getAddress());
                            }
                            break;

                        case GLUCOSE_MEASUREMENT:
                            DarioEventGlucoseMeasurement gme = (DarioEventGlucoseMeasurement) e;
                            if (gme.getGlucoseValue() != null) {
                                ih.bind(idEventGlucoseValue, gme.getGlucoseValue().floatValue());
                            }
                            if (gme.getMealReference() != null) {
                                ih.bind(idEventMealReference, gme.getMealReference());
                            }
                            if (gme.getGlucometerID() != null) {
                                ih.bind(idEventGlucometerId, gme.getGlucometerID().longValue());
                            }
                            break;

                        case INSULIN_INTAKE:
                            DarioEventInsulinIntake iie = (DarioEventInsulinIntake) e;
                            if (iie.getInsulineUnits() != null) {
                                ih.bind(idEventInsulineUnits, iie.getInsulineUnits().floatValue());
                            }
                            if (iie.getMedicationType() != null) {
                                ih.bind(idEventMedicationType, iie.getMedicationType());
                            }
                            if (iie.getMedicationKind() != null) {
                                ih.bind(idEventMedicationKind, iie.getMedicationKind().toString());
                            }
                            break;

                        case CARBS_CONSUMPTION:
                            DarioEventCarbsConsumption cce = (DarioEventCarbsConsumption) e;
                            if (cce.getCarbsNetWeight() != null) {
                                ih.bind(idEventCarbsNetWeight, cce.getCarbsNetWeight().floatValue());
                            }
                            if (cce.getFoodEnergy() != null) {
                                ih.bind(idEventFoodEnergy, cce.getFoodEnergy().floatValue());
                            }
                            if (cce.getJsonCcoeid() != null) {
                                ih.bind(idEventCCOEID, cce.getJsonCcoeid().longValue());
                            }
                            if (cce.getJsonCcoosid() != null) {
                                ih.bind(idEventCCOSID, cce.getJsonCcoosid().longValue());
                            }
                            break;

                        case CALORIES_BURNT:
                            DarioEventCaloriesBurnt cbe = (DarioEventCaloriesBurnt) e;
                            if (cbe.getEnergyBurnt() != null) {
                                ih.bind(idEventEnergyBurnt, cbe.getEnergyBurnt().floatValue());
                            }
                            break;
                        case WEIGHT_MEASUREMENT:
                            if (e instanceof DarioEventWeightMeasurement) {
                                DarioEventWeightMeasurement eventWeightMeasurement = (DarioEventWeightMeasurement) e;
                                Float weightEventValue = eventWeightMeasurement.getWeightValue();
                                if (weightEventValue != null) {
                                    ih.bind(idWeightMeasurement, weightEventValue.floatValue());
                                }
                            }
                            break;
                        case PEDO_MEASUREMENT:
                            if (e instanceof DarioEventPedoMeasurement) {
                                DarioEventPedoMeasurement eventPedoMeasurement = (DarioEventPedoMeasurement) e;
                                Integer pedoEventValue = eventPedoMeasurement.getStepsCount();
                                if (pedoEventValue != null) {
                                    ih.bind(idPedoMeasurement, pedoEventValue.intValue());
                                }
                            }
                            break;

                        case STATIC_DATA_CHANGE:
                            DarioEventStaticDataChange sdce = (DarioEventStaticDataChange) e;
                            if (sdce.getPropertyID() != null) {
                                ih.bind(idSDCPropertyID, sdce.getPropertyID());
                            }
                            if (sdce.getValue() != null) {
                                ih.bind(idSDCValue, sdce.getValue().toString());
                            }
                            break;

                        case DELETE:
                            break;

                        case SUGAR_PROFILE:
                            DarioEventSugarProfile se = (DarioEventSugarProfile) e;
                            if (se.getName() != null) {
                                ih.bind(idSugarProfileName, se.getName());
                            }
                            if (se.getMessage() != null) {
                                ih.bind(idSugarProfileMessage, se.getMessage());
                            }
                            if (se.getState() != null) {
                                ih.bind(idSugarProfileState, se.getState().booleanValue());
                            }
                            if (se.getDuration() != null) {
                                ih.bind(idSugarProfileDuration, se.getDuration().longValue());
                            }
                            if (se.getStartDate() != null) {
                                ih.bind(idSugarProfileStartDate, se.getStartDate().longValue());
                            }
                            if (se.getEndDate() != null) {
                                ih.bind(idSugarProfileEndDate, se.getEndDate().longValue());
                            }
                            if (se.getStartTime() != null) {
                                ih.bind(idSugarProfileStartTime, se.getStartTime().longValue());
                            }
                            if (se.getEndTime() != null) {
                                ih.bind(idSugarProfileEndTime, se.getEndTime().longValue());
                            }
                            break;
                    }

                    ih.execute();
                    // notify sync client about new event
                    Dario.getNotificationManager().broadcast(new DarioNotificationSyncNewEventAdded(e));
                    DarioUtils.log("INSERT event" + e.toJson(session.getOsid()).toString());
                }

                // Runs inside the transaction, so references between events of this batch resolve
                // before anything is committed.
                ensureReferenceIntegrity(db);
                db.setTransactionSuccessful();
                // broadcast events change
                Dario.getNotificationManager().broadcast(new DarioNotificationDbChange());
            } finally {
                ih.close();
                try {
                    db.endTransaction();
                } catch (Throwable ex) {
                }
                closeDBO();
                dbLock.notifyAll();
            }
        }
    }

    /**
     * Rows of an unknown type are skipped. Closes the cursor and calls closeDBO itself.
     */
    private ArrayList<DarioEventBase> getEvents(Cursor c) {
        DarioEventBase e;
        int count = c.getCount();
        ArrayList<DarioEventBase> res = new ArrayList<>(count);

        while (c.moveToNext()) {
            e = getEvent(c);
            if (e != null) {
                res.add(e);
            }
        }
        c.close();
        closeDBO();
        return res;
    }

    /**
     * This method will return an event by type from cursor, but also cast it to the type given.
     * That way, this method can be called with, for example TransactionEvent parent class and get a particular event: Glucose out.
     * @see #getEvent(Cursor)
     */
    public <T extends DarioEventBase> T getEventOfType(Cursor c) {
        return (T) getEvent(c);
    }

    /**
     * Builds the concrete event from the row's type and returns null for a type DarioEventType
     * does not know. Measurement rows are also read through joined_troeid, joined_troosid and
     * joined_dts, the aliases that eventSelect adds.
     */
    public DarioEventBase getEvent(Cursor c) {
        String type = c.getString(c.getColumnIndex("type"));
        DarioEventType eventType = DarioEventType.fromString(type);
        if (eventType == null) {
            //in case we got unsupported type, skip this one - this shouldn't happen!
            return null;
        }

        DarioEventBase e = eventType.createEvent(c);
        e.setId(c.getLong(c.getColumnIndex("id")));
        e.setEid(c.getLong(c.getColumnIndex("eid")));
        e.setDts(c.getLong(c.getColumnIndex("dts")));

        e.setSid(c.getLong(c.getColumnIndex("sid")));
        e.setOeid(getNullableLong(c, "oeid"));
        e.setOosid(getNullableLong(c, "oosid"));

        e.setNote(getNullableString(c, "note"));

        // set metadata
        try {
            String strMetadata = getNullableString(c, "metadata");
            // A missing value, or text that is not a JSON object, lands in the catch and leaves
            // metadata null.
            JsonObject metadata = (JsonObject) new JsonParser().parse(strMetadata);
            e.setMetadata(metadata);
        } catch (Exception parseException) {
            e.setMetadata(null);
        }


        e.setType(type);
        if (e.isMeasurementEvent()) {
            DarioEventMeasurement me = (DarioEventMeasurement) e;
            initMeasurementEvent(me, c);
            if (me instanceof DarioEventGlucoseMeasurement) {
                DarioUtils.initializeGlucoseMeasurementStatus((DarioEventGlucoseMeasurement) me);
            }
        }

        return e;
    }

    private static void initMeasurementEvent(DarioEventMeasurement me, Cursor c) {
        me.setJsonTroeid(getNullableLong(c, "joined_troeid"));
        me.setJsonTroosid(getNullableLong(c, "joined_troosid"));
        me.setTrid(getNullableLong(c, "trid"));
        me.setTransactionDts(getNullableLong(c, "joined_dts"));
    }

    private ArrayList<DarioEventBase> getEvents(String where, String[] params, Long count, Boolean desc) {
        return getEvents(where, params, count, desc, Boolean.FALSE);
    }


    /**
     * On a RuntimeException the query retries by calling itself. errorsLimit is 3 and the counter
     * starts at 0. Failures 1, 2 and 3 each retry; the fourth returns an empty list and resets the
     * counter.
     */
    private ArrayList<DarioEventBase> getEvents(String where, String[] params, Long count, Boolean desc, Boolean isDeleted) {
        Cursor c = null;
        try {
            c = getEventsCursor(openDBO(), where, params, count, desc, isDeleted);
            return getEvents(c);
        } catch (RuntimeException ex) {
            errorsCount++;
            DarioUtils.logException("exception in getEvents: ", ex.getCause());

            if (errorsCount > errorsLimit) {
                errorsCount = 0;
                DarioUtils.log("DBAdapter cursor issue, return empty ArrayList");
                return new ArrayList<>();
            } else {
                return getEvents(where, params, count, desc);
            }
        } finally {
            if (c != null) {
                c.close();
            }
            closeDBO();
        }
    }

    /**
     * Joins each event (e) to its transaction row (tr, via trid) and its combo row (cc, via ccid),
     * and to the sessions those rows sit in (tr_os, cc_os). joined_troosid is tr.oosid, or the
     * osid of tr's session when tr has none. joined_troeid is tr.oeid, or tr.eid when that is
     * missing. joined_dts is tr.dts. All joins are LEFT, so an event without trid or ccid gets
     * NULLs there. Where clauses must qualify columns with e., because tr and cc have the same
     * columns.
     */
    private final static String eventSelect = String.format(" SELECT e.*, ifnull(tr.%s, tr_os.%s) %s, ifnull(tr.%s, tr.%s) %s, ifnull(cc.%s, cc_os.%s) %s, ifnull(cc.%s, cc.%s) %s, tr.%s %s " +
                    " FROM %s e " +
                    " LEFT JOIN %s tr on e.%s=tr.%s " +
                    " LEFT JOIN %s cc on e.%s=cc.%s " +
                    " LEFT JOIN %s tr_os on tr.%s=tr_os.%s " +
                    " LEFT JOIN %s cc_os on cc.%s=cc_os.%s ",
            "oosid", "osid", "joined_troosid",
            "oeid", "eid", "joined_troeid",
            "oosid", "osid", "joined_ccoosid",
            "oeid", "eid", "joined_ccoeid",
            "dts", "joined_dts",
            "event",
            "event",
            "trid", "id",
            "event",
            "ccid", "id",
            "session",
            "sid", "id",
            "session",
            "sid", "id");

    /**
     * Expands to: id in (select e.id from event e inner join session s on e.sid = s.id where
     * s.nextId = 0 and e.deleted = 1). These are the rows marked deleted that belong to the
     * current session.
     */
    private static final String WHERE_DELETED_IN_CURRENT_SESSION =
            String.format("%s in (select e.%s from %s e inner join %s s on e.%s = s.%s where s.%s = 0 and e.%s = 1)",
                    "id", "id", "event", "session", "sid", "id", "nextId", "deleted");

    private Cursor getEventsCursor(SQLiteDatabase db, String where, String[] params, Long count, Boolean desc, Boolean deleted, Long fromDate) {
        if (where == null || where.length() <= 0) {
            where = "1=1";
        }

        // params must be non-null; it is copied into a list because date bounds append arguments.
        List<String> l = new LinkedList<>(Arrays.asList(params));

        // Each filter wraps the clause built so far, so bound arguments stay in order. Example:
        // where "e.type in (?)" with deleted false and a fromDate becomes "(e.deleted = 0 AND
        // (e.type in (?))) AND e.dts>=?". fromDate is appended after the type argument.
        if (deleted != null) {
            where = "e.deleted" + (deleted ? " = 1" : " = 0") + " AND (" + where + ")";
        }

        if (fromDate != null) {
            where = "(" + where + ") AND e.dts>=?";
            l.add(fromDate.toString());
        }

        // With desc null, rows are ordered by session, then eid. Otherwise they sort by their
        // transaction's dts, then their own dts, sid and eid, all in one direction. SQLite sorts
        // NULL lowest, so events without a transaction come first ascending and last descending.
        String order;
        if (desc == null) {
            order = String.format(" order by e.%s, e.%s", "sid", "eid");
        } else {
            String d = desc ? " desc" : " asc";
            order = String.format(" order by tr.%s %s, e.%s %s, e.%s %s, e.%s %s",
                    "dts", d, "dts", d, "sid", d, "eid", d);
        }

        // count becomes a literal LIMIT; null means no limit.
        return db.rawQuery(eventSelect + " WHERE " + where + order + (count != null ? " limit " + count : ""), l.toArray(new String[l.size()]));
    }

    private Cursor getEventsCursor(SQLiteDatabase db, String where, String[] params, Long count, Boolean desc, Boolean deleted,
                                   Long fromDate, Long toDate) {
        if (where == null || where.length() <= 0) {
            where = "1=1";
        }

        List<String> l = new LinkedList<>(Arrays.asList(params));

        if (deleted != null) {
            where = "e.deleted" + (deleted ? " = 1" : " = 0") + " AND (" + where + ")";
        }

        if (fromDate != null) {
            where = "(" + where + ") AND e.dts>=?";
            l.add(fromDate.toString());
        }

        if (toDate != null) {
            where = "(" + where + ") AND e.dts<=?";
            l.add(toDate.toString());
        }

        String order;
        if (desc == null) {
            order = String.format(" order by e.%s, e.%s", "sid", "eid");
        } else {
            String d = desc ? " desc" : " asc";
            order = String.format(" order by tr.%s %s, e.%s %s, e.%s %s, e.%s %s",
                    "dts", d, "dts", d, "sid", d, "eid", d);
        }

        return db.rawQuery(eventSelect + " WHERE " + where + order + (count != null ? " limit " + count : ""), l.toArray(new String[l.size()]));
    }

    private Cursor getEventsCursor(SQLiteDatabase db, String where, String[] params, Long count, Boolean desc, Boolean deleted) {
        if (where == null || where.length() <= 0) {
            where = "1=1";
        }

        if (deleted != null) {
            where = "e.deleted" + (deleted ? " = 1" : " = 0") + " AND (" + where + ")";
        }

        String order;
        if (desc == null) {
            order = String.format(" order by e.%s, e.%s", "sid", "eid");
        } else {
            String d = desc ? " desc" : " asc";
            order = String.format(" order by tr.%s %s, e.%s %s, e.%s %s, e.%s %s",
                    "dts", d, "dts", d, "sid", d, "eid", d);
        }

        return db.rawQuery(eventSelect + " WHERE " + where + order + (count != null ? " limit " + count : ""), params);
    }

    /**
     * Example: 3 gives "?,?,?"; 0 or less gives an empty string.
     */
    private String getPlaceholders(int i) {
        StringBuilder sb = new StringBuilder(i * 2);
        if (i > 0) {
            sb.append("?");
            while (i-- > 1) {
                sb.append(",?");
            }
        }
        return sb.toString();
    }

    /**
     * Gets all events of type <tt>eventType</tt>, with event id g.e. <tt>from</tt>
     * session id =<tt>sessionId</tt> limit to <tt>count</tt>, ordered by occurrence time, event id,
     * if <tt>asc</tt> is false reversing it and filtered by deleteState when provided.
     */
    private ArrayList<DarioEventBase> getEvents(
            Long from, Long fromDts, DarioEventType[] eventTypes, Long sessionId, Long count, Boolean asc) {
        return getEvents(from, fromDts, eventTypes, sessionId, count, asc, Boolean.FALSE);
    }

    /**
     * Gets all events of type <tt>eventType</tt>, with event id g.e. <tt>from</tt>
     * session id =<tt>sessionId</tt> limit to <tt>count</tt>, ordered by occurrence time, event id,
     * if <tt>asc</tt> is false reversing it and filtered by deleteState when provided.
     */
    private ArrayList<DarioEventBase> getEvents(
            Long from, Long fromDts, DarioEventType[] eventTypes, Long sessionId, Long count, Boolean asc, Boolean deleted) {
        // from is exclusive on eid and fromDts inclusive on dts; all conditions are joined with
        // "and".
        LinkedList<String> where = new LinkedList<>();
        LinkedList<String> params = new LinkedList<>();

        if (from != null) {
            where.add("e.eid>?");
            params.add(from.toString());
        }
        if (fromDts != null) {
            where.add("e.dts" + ">=?");
            params.add(fromDts.toString());
        }

        if (eventTypes != null) {
            StringBuilder eventTypeWhereSb = new StringBuilder(eventTypes.length * 2 + 64);
            eventTypeWhereSb.append("e.type").append(" in (");
            if (eventTypes.length > 0) {
                eventTypeWhereSb.append("?");
                params.add("" + eventTypes[0].toString());
                for (int i = 1; i < eventTypes.length; i++) {
                    eventTypeWhereSb.append(",?");
                    params.add("" + eventTypes[i].toString());
                }
            }
            where.add(eventTypeWhereSb.append(")").toString());
        }

        if (sessionId != null) {
            where.add("e.sid=?");
            params.add(sessionId.toString());
        }

        StringBuilder sb = new StringBuilder(256);
        if (!where.isEmpty()) {
            sb.append(where.poll());
            while (!where.isEmpty()) {
                sb.append(" and ");
                sb.append(where.poll());
            }
        }

        // The asc argument is passed into the desc slot of getEvents, so true sorts newest first
        // and false oldest first. Example: getFirstEventByType passes false with a limit of 1 and
        // gets the oldest matching row.
        return getEvents(sb.toString(),
                params.toArray(new String[params.size()]),
                (count != null ? count : null),
                asc,
                deleted);
    }

    /**
     * public method for getting events by type
     */
    public ArrayList<DarioEventBase> getEvents(Long from, Long fromDts, DarioEventType[] eventTypes, Long sessionId, Boolean asc) {
        // true means newest first; deleted rows are excluded.
        return getEvents(from, fromDts, eventTypes, sessionId, asc, Boolean.FALSE);
    }

    /**
     * public method for getting events by type
     */
    public ArrayList<DarioEventBase> getEvents(Long from, Long fromDts, DarioEventType[] eventTypes, Long sessionId, Boolean asc, Boolean deleted) {
        synchronized (dbLock) {
            try {
                return getEvents(from, fromDts, eventTypes, sessionId, null, asc, deleted);
            } finally {
                dbLock.notifyAll();
            }
        }
    }

    public ArrayList<DarioEventBase> getMeasurementEventsForNoLimit() {
        Calendar calendar = Calendar.getInstance();
        // reset hour, minutes and seconds
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Returns every non-deleted glucose measurement, newest first.
        return getEvents(null, null, new DarioEventType[]{DarioEventType.GLUCOSE_MEASUREMENT}, null, (Long) null, true);
    }

    /**
     * Get all measurement events that were created from a given date (dts)
     *
     * @param beginCalNoTime - the date range beginning in millis.
     * @return list of measurement events.
     */
    public ArrayList<DarioEventBase> getMeasurementEventsByTime(long beginCalNoTime) {

        // Glucose measurements with dts at or after beginCalNoTime, newest first, deleted ones
        // excluded.
        return getEvents(null, beginCalNoTime, new DarioEventType[]{DarioEventType.GLUCOSE_MEASUREMENT}, null, (Long) null, true);
    }


    /**
     * @return meter ID of the last glucose measurement event done with a dongle, null if not able to find the glucometer id.
     */
    public Long getGlucoIdOfLastMeasurementEventWithDongle() {
        DarioEventGlucoseMeasurement lastEvent = getLastMeasurementEventWithDongle();
        if (lastEvent != null) {
            return lastEvent.getGlucometerID();
        }

        return null;
    }

    /**
     * get the last/first measurement event. is last flag is set to true, then get last if not get first.
     * @param isLast true for getting last, false for getting first.
     * @return DarioEventGlucoseMeasurement - either first or last.
     */
    private DarioEventGlucoseMeasurement getSingleMeasurementEventWithDongle(boolean isLast) {
        // Takes the earliest or latest glucose measurement that has a glucometerID, by dts. No
        // deleted filter is applied here.
        synchronized (dbLock) {
            DarioEventGlucoseMeasurement res = null;
            SQLiteDatabase db = openDBO();
            Cursor c = null;

            String order = isLast?"desc":" asc";
            String sql = eventSelect
                    + " where e.glucometerID IS NOT NULL and e.type=? order by e.dts " + order + " limit 1";
            try {
                c = db.rawQuery(sql, new String[]{DarioEventType.GLUCOSE_MEASUREMENT.toString()});
                if (c.moveToNext()) {
                    res = (DarioEventGlucoseMeasurement) getEvent(c);
                }
                return res;
            } finally {
                if (c != null) {
                    c.close();
                }
                closeDBO();
                dbLock.notifyAll();
            }
        }
    }

    /**
     * Non-deleted glucose measurements with fromCal ≤ dts ≤ toCal (ms), grouped by local weekday
     * and ordered by glucoseValue within each day. Returns an empty map when fromCal > toCal. The
     * key is the weekday, not the date, so a range longer than a week merges days. Example: Monday
     * the 1st and Monday the 8th share one list, with the 1st's readings first.
     */
    public Map<DayOfWeek, LinkedList<DarioEventGlucoseMeasurement>> getMeasurementEventsBetweenDatesOrderedByDateAndValue(long fromCal, long toCal){
        Map<DayOfWeek, LinkedList<DarioEventGlucoseMeasurement>> res = new HashMap<>();
        String beginDate = String.valueOf(fromCal);
        String stopDate = String.valueOf(toCal);
        if (beginDate != null && stopDate != null && fromCal <= toCal) {
            // dts is in milliseconds; dividing by 1000 gives the Unix seconds that 'unixepoch'
            // expects. 'localtime' shifts to the device zone before date() yields YYYY-MM-DD.
            String query = "select "
                    + "date(datetime(dts/1000,'unixepoch', 'localtime'))" + " as day, " + "*"
                    + " from (" + eventSelect + ")"
                    + " where type =? "
                    + " and deleted =? "
                    + " and dts >=? "
                    + " and dts <=? "
                    + " order by "
                    + "date(datetime(dts/1000,'unixepoch', 'localtime'))"
                    + ", glucoseValue;";

            String params[] = new String[]{DarioEventType.GLUCOSE_MEASUREMENT.toString(),
                                            "0",
                                             beginDate,
                                              stopDate};

            synchronized (dbLock) {
                SQLiteDatabase db = openDBO();
                // try-with-resources closes the cursor, and closeDBO in the finally balances the
                // openDBO above.
                try (Cursor c = db.rawQuery(query, params)) {
                    while (c.moveToNext()) {
                        String currentDate = c.getString(c.getColumnIndexOrThrow("day"));
                        if (currentDate != null) {

                            // Parsed as a date-only ISO string. getDayOfWeek returns 1 for Monday
                            // through 7 for Sunday, which DayOfWeek.of turns into the key.
                            DateTime currentDateTime = DateTime.parse(currentDate);

                            if (res.get(DayOfWeek.of(currentDateTime.getDayOfWeek())) == null) {
                                    res.put(DayOfWeek.of(currentDateTime.getDayOfWeek()), new LinkedList<>());
                            }

                            DarioEventGlucoseMeasurement eventGlucoseMeasurement = (DarioEventGlucoseMeasurement) getEvent(c);
                                if (eventGlucoseMeasurement != null){
                                    res.get(DayOfWeek.of(currentDateTime.getDayOfWeek())).add(eventGlucoseMeasurement);
                                }
                        } else {
                            HockeyLogUtils.crachApplicationInDebugAndlogExceptionToHockeyInProduction(new RuntimeException(), "problem parsing date from event ");

                        }
                    }
                } finally {
                    closeDBO();
                }
                return res;
            }
        }
        return res;
    }


    /**
     * @return the last glucose measurement event of type dongle, null if nothing found.
     */
    public DarioEventGlucoseMeasurement getLastMeasurementEventWithDongle() {
        return getSingleMeasurementEventWithDongle(true);
    }

    /**
     * @return the first glucose measurement event of type dongle, null if nothing found.
     */
    public DarioEventGlucoseMeasurement getFirstMeasurementEventWithDongle() {
        return getSingleMeasurementEventWithDongle(false);
    }

    @Deprecated
    public int getNumberOfOriginalMeasurementEventsWithDongleSinceTime_deprecated(long dts) {

        synchronized (dbLock) {
        int res = 0;
            String sql = "select glucometerID from event"
                    + " where type=?"
                    + " and glucometerID IS NOT NULL"
                    + " and dts>=?"
                    + " and oeid=eid OR oeid=NULL";
            Cursor c = null;
            SQLiteDatabase db = openDBO();
            String sdts = String.valueOf(dts);

            try {
                c = db.rawQuery(sql, new String[]{DarioEventType.GLUCOSE_MEASUREMENT.toString(), sdts});
                res = c.getCount();
            } finally {
                if (c != null) {
                    c.close();
                }
                closeDBO();
                dbLock.notifyAll();
            }
            return res;
    }
    }

    public int getNumberOfOriginalMeasurementEventsWithDongleSinceTime(long dts) {

        synchronized (dbLock) {
        int res = 0;
            String sql = "select COUNT(glucometerID) from event"
                    + " inner join session on event.oosid = session.osid and event.sid = session.id"
                    + " where type=?"
                    + " and glucometerID IS NOT NULL"
                    + " and dts>=?"
                    + " and oeid=eid OR oeid=NULL";
            Cursor c = null;
            SQLiteDatabase db = openDBO();
            String sdts = String.valueOf(dts);

            try {
                c = db.rawQuery(sql, new String[]{DarioEventType.GLUCOSE_MEASUREMENT.toString(), sdts});
                // COUNT() yields a single row holding the number of matches
                res = c.moveToFirst() ? c.getInt(0) : 0;
            } catch (SQLException sqlE) {
                HockeyLogUtils.crachApplicationInDebugAndlogExceptionToHockeyInProduction(sqlE, "exception in getNumberMeasurementsWithDongleNotDeletedSinceTime: ");
            } finally {
                if (c != null) {
                    c.close();
                }
                closeDBO();
                dbLock.notifyAll();
            }
            return res;
    }
    }

    /**
     * @param dts
     * @return number of measurements with dongle since date(dts) that are not deleted
     */
    public int getNumberMeasurementsWithDongleNotDeletedSinceTime(long dts) {
        // Counts the returned rows: non-deleted glucose measurements with a glucometerID and dts
        // at or after dts. SQL errors go to HockeyLogUtils and leave the result at 0.
        synchronized (dbLock) {
            int res = 0;
            String sql = "select * from event"
                    + " where type=?"
                    + " and glucometerID IS NOT NULL"
                    + " and dts>=?"
                    + " and deleted=0"; // NOT deleted
            Cursor c = null;
            SQLiteDatabase db = openDBO();
            String sdts = String.valueOf(dts);

            try {
                c = db.rawQuery(sql, new String[]{DarioEventType.GLUCOSE_MEASUREMENT.toString(), sdts});
                res = c.getCount();
                DarioUtils.log("counter = " + res);
            } catch (SQLException sqlE) {
                HockeyLogUtils.crachApplicationInDebugAndlogExceptionToHockeyInProduction(sqlE, "exception in getNumberMeasurementsWithDongleNotDeletedSinceTime: ");
            } finally {
                if (c != null) {
                    c.close();
                }
                closeDBO();
                dbLock.notifyAll();
            }
            return res;
        }
    }

    /**
     * Get event objects (of any kind) from db according to event type and number of limits
     *
     * @param from       the first event id to fetch from
     * @param eventTypes the event types to filter by
     * @param sessionId  the sid to fetch events of
     * @param count      the max number of rows to select
     * @return list of EventData which matches selection criteria
     * @throws SQLException the sql exception
     */
    public ArrayList<DarioEventBase> getLimitOfEvents(
            Long from, Long fromDts, DarioEventType[] eventTypes, Long sessionId, Long count, boolean asc) {
        synchronized (dbLock) {
            try {
                return getEvents(from, fromDts, eventTypes, sessionId, count, asc);
            } finally {
                dbLock.notifyAll();
            }
        }
    }

    /**
     * Gets event by id.
     *
     * @param id the id of the event to fetch
     * @return EventData object fetched by this id
     */
    public DarioEventBase getEventById(Long id) {
        synchronized (dbLock) {
            try {
                // Throws IndexOutOfBoundsException when no non-deleted row has this id;
                // findEventById returns null instead.
                return getEvents(
                        "e.id=?", new String[]{id.toString()}, null, true).get(0);
            } finally {
                dbLock.notifyAll();
            }
        }
    }

    /**
     * Finds event by id returns null if not exist
     *
     * @param id the id to look for event with
     * @return event object if found, or null
     * @throws SQLException if something went wrong with db pull
     */
    public DarioEventBase findEventById(Long id) {
        synchronized (dbLock) {
            try {
                // Deleted rows are excluded, so a deleted event is reported as absent.
                ArrayList<DarioEventBase> items = getEvents("e.id=?",
                        new String[]{id.toString()},
                        null,
                        true);

                if (items == null || items.isEmpty()) {
                    return null;
                } else {
                    return items.get(0);
                }

            } finally {
                dbLock.notifyAll();
            }
        }
    }


    /**
     * Get event by its session id and event id
     */
    public DarioEventBase getEventBySidAndEid(Long sid, Long eid) {
        synchronized (dbLock) {
            try {
                // (eid, sid) is unique in the table, so at most one row matches. A deleted row is
                // excluded and gives null.
                ArrayList<DarioEventBase> events = getEvents(
                        "e.sid=? AND e.eid=?", new String[]{
                                sid.toString(), eid.toString()
                        }, null, true);
                return events.size() == 0 ? null : events.get(0);
            } finally {
                dbLock.notifyAll();
            }
        }
    }

    /**
     * Get event by its original session id and original event id
     */
    public DarioEventBase getEventByOriginalSidAndEid(Long oosid, Long oeid) {
        synchronized (dbLock) {
            try {
                // Earlier versions sharing these keys are marked deleted by _changeEvents, and
                // only non-deleted rows are read. If several remain, the newest by sort order is
                // returned.
                ArrayList<DarioEventBase> events = getEvents(
                        "e.oosid=? AND e.oeid=?", new String[]{
                                oosid.toString(), oeid.toString()
                        }, null, true);
                return events.size() == 0 ? null : events.get(0);
            } finally {
                dbLock.notifyAll();
            }
        }
    }

    /**
     * get transaction event by it's dts
     *
     * @param dts event dts
     * @return the transaction Event
     */
    public DarioEventBase getTransactionEventByDts(Long dts) {
        synchronized (dbLock) {
            try {
                ArrayList<DarioEventBase> events = getEvents(
                        "e.dts=?" + " and " + "e.type=?", new String[]{
                                dts.toString(), DarioEventType.TRANSACTION_EVENT.toString()
                        }, null, true);
                return events.size() == 0 ? null : events.get(0);
            } finally {
                dbLock.notifyAll();
            }
        }
    }

    /**
     * Get most recent events of specified type
     */
    public ArrayList<DarioEventBase> getEventsByType(DarioEventType... eventTypes) {
        // Non-deleted events of these types, newest first.
        return getEvents(null, null, eventTypes, null, true);
    }

    /**
     * Get all events of some type starting from a specific date.
     */
    public ArrayList<DarioEventBase> getEventsByType(DarioEventType[] eventTypes, Long startTime) {
        return getEvents(null, startTime, eventTypes, null, true);
    }

    /**
     * Get <tt>limit</tt> transaction events organized in DarioTransactionEventEntity's.
     * each entity is containing all the events with the same TRID, while each one contains an array for every event.
     */
    public ArrayList<DarioTransactionEventEntity> getTransactionEventEntities(Long limit) {
        ArrayList<DarioTransactionEventEntity> res = new ArrayList<>();
        // The limit counts transaction events, not their children. The newest transactions come
        // first, and each is expanded by a separate query.
        ArrayList<DarioEventBase> trAll = getLimitOfEvents(null, null, new DarioEventType[]{DarioEventType.TRANSACTION_EVENT}, null, limit, true);
        if (trAll != null) {
            for (DarioEventBase e : trAll) {
                res.add(getTransactionEventEntities((DarioEventTransaction) e));
            }
        }
        return res;
    }

    /**
     * returns list of transaction entities for the requested time period
     */
    public List<DarioTransactionEventEntity> getTransactionEventEntitiesTillDate(Long dateUntil) {
        List<DarioTransactionEventEntity> res = new ArrayList<>();
        // get events from date field untill now
        List<DarioEventBase> trAll = getLimitOfEvents(null, dateUntil, new DarioEventType[]{DarioEventType.TRANSACTION_EVENT}, null, null, true);
        for (DarioEventBase e : trAll) {
            res.add(getTransactionEventEntities((DarioEventTransaction) e));
        }
        return res;
    }

    /**
     * This will get all events that have the same trid, group them by type and create an entity.
     */
    public DarioTransactionEventEntity getTransactionEventEntities(DarioEventTransaction trEvent) {
        if (trEvent == null) return null;
        // Children are rows whose trid equals the transaction's row id. Types without a branch
        // below are dropped, and the transaction itself is added last.
        DarioTransactionEventEntity res = new DarioTransactionEventEntity();

        // get all of it's sub events
        LinkedList<String> where = new LinkedList<>();
        LinkedList<String> params = new LinkedList<>();
        where.add("e.trid=?");
        params.add(String.valueOf(trEvent.getId()));
        StringBuilder sb = new StringBuilder(256);
        if (!where.isEmpty()) {
            sb.append(where.poll());
            while (!where.isEmpty()) {
                sb.append(" and ");
                sb.append(where.poll());
            }
        }
        List<DarioEventBase> events = getEvents(sb.toString(), params.toArray(new String[params.size()]), null, true);

        // go through them all and divide it to the differnet events
        DarioEventBase tmpEvent;
        if (events != null) {
            for (Iterator<DarioEventBase> iterator = events.iterator(); iterator.hasNext(); ) {
                tmpEvent = iterator.next();
                if (tmpEvent == null) {
                    continue;
                }
                // Rows whose type DarioEventType cannot resolve are skipped.
                DarioEventType type = DarioEventType.fromString(tmpEvent.getType());
                if (type == null) {
                    continue;
                }

                switch (type) {
                    case GLUCOSE_MEASUREMENT:
                        res.addGlucoseMeasurementEvent((DarioEventGlucoseMeasurement) tmpEvent);
                        break;
                    case INSULIN_INTAKE:
                        res.addInsulinIntakeEvent((DarioEventInsulinIntake) tmpEvent);
                        break;
                    case CARBS_CONSUMPTION:
                        res.addCarbsConsumptionEvent((DarioEventCarbsConsumption) tmpEvent);
                        break;
                    case CALORIES_BURNT:
                        res.addCaloriesBurntEvent((DarioEventCaloriesBurnt) tmpEvent);
                        break;
                    case COMBO_CARBS_CONSUMPTION:
                        res.addComboCarbsConsumptionEvent((DarioEventComboCarbsConsumption) tmpEvent);
                        break;
                    case PEDO_MEASUREMENT:
                        res.addPedoMeasurementEvent((DarioEventPedoMeasurement) tmpEvent);
                        break;
                    case WEIGHT_MEASUREMENT:
                        res.addWeightMeasurementEvent((DarioEventWeightMeasurement) tmpEvent);
                        break;
                }
            }
        }

        res.addTransactionEvent(trEvent);

        return res;
    }


    /**
     * Get most recent event of specified type
     */
    public DarioEventBase getEventLatestByType(DarioEventType type) {
        synchronized (dbLock) {
            try {
                // The newest row of the type, ordered first by its transaction's dts.
                ArrayList<DarioEventBase> events = getEvents("e.type=?", new String[]{type.toString()}, (long) 1, true);
                return (events == null || events.isEmpty()) ? null : events.get(0);
            } finally {
                dbLock.notifyAll();
            }
        }
    }

    /**
     * Get last count of specified type of events
     *
     * @param type  type of event required
     * @param count max number of requested events
     * @return an arraylist of Darioevents, or null if not found
     */
    public ArrayList<DarioEventBase> getEventLastCountByType(DarioEventType type, int count) {
        synchronized (dbLock) {
            try {
                ArrayList<DarioEventBase> events = getEvents("e.type=?", new String[]{type.toString()}, (long) count, true);
                // An empty result gives null, not an empty list.
                return (events == null || events.isEmpty()) ? null : events;
            } finally {
                dbLock.notifyAll();
            }
        }
    }

    /**
     * Get first event of specified type
     *
     * @param from the start datetime to fetch events from, null for from the begging of seen era
     * @param type  type of event required
     * @return the first event or null in case non was found.
     */
    public <T extends DarioEventBase> T getFirstEventByType(DarioEventType type, Long from) {
        // Descending is false and the limit is 1, so this gives the oldest non-deleted row at or
        // after from.
        List<DarioEventBase> events = getEvents(null, from, new DarioEventType[]{type}, null, (long) 1, false, false);
        return (T) (events == null || events.isEmpty() ? null : events.get(0));
    }

    /**
     * Get first count of specified type of events
     *
     * @param type  type of event required
     * @param count max number of requested events
     * @return an arraylist of Darioevents, or null if not found
     */
    public ArrayList<DarioEventBase> getEventFirstCountByType(DarioEventType type, int count) {
        synchronized (dbLock) {
            try {
                ArrayList<DarioEventBase> events = getEvents("e.type=?", new String[]{type.toString()}, (long) count, false);
                return (events == null || events.isEmpty()) ? null : events;
            } finally {
                dbLock.notifyAll();
            }
        }
    }

    /**
     * here instead of deleting an event from the DB it will just make it as deleted; events marked
     * deleted in the current session are then actually deleted
     *
     * @return the number of actually deleted events, or 1 in case no event matched.
     */
    private int removeEventByArgs(SQLiteDatabase db, String where, String[] params) throws SQLException {
        // Soft-deletes the matching rows, then physically deletes every row marked deleted in the
        // current session, not only the rows matched here. Rows of older sessions stay behind as
        // deleted markers. Foreign keys are switched on at open, so physically deleting a row
        // cascades to the rows whose trid or ccid points at it.
        int res = 0;

        // mark event as deleted
        ContentValues args = new ContentValues();
        args.put("deleted", 1);
        int affectedRows = db.update("event", args, where, params);
        DarioUtils.log("mark " + affectedRows + " DELETED events where " + where + (params != null ? " " + Arrays.toString(params) : ""));

        // Nothing matched, so 1 is returned. Callers that read 0 as "only marked, still present"
        // therefore treat a miss like a removal.
        if (affectedRows == 0) {
            return 1;
        }

        // actually delete the marked event only in case it is of our own session
        res = db.delete("event", WHERE_DELETED_IN_CURRENT_SESSION, null);
        DarioUtils.log("actually delete " + res + " events");

        return res;
    }

    /**
     * marks matching events as deleted within its own transaction
     */
    private int removeEventByArgs(String where, String[] params) throws SQLException {
        int res;
        SQLiteDatabase db = openDBO();

        try {
            db.beginTransaction();
            res = removeEventByArgs(db, where, params);
            db.setTransactionSuccessful();
        } finally {
            try {
                db.endTransaction();
            } catch (Throwable ex) {
            }
            closeDBO();
        }

        return res;
    }

    /**
     * this method will remove the events with the given original keys
     */
    private int removeOldChangeEvents(SQLiteDatabase db, Long osid, Long oeid) {
        // Matches every version that shares the original keys, deleted or not.
        String where = "oosid" + "" + "=? and " + "oeid" + "=?";
        int res = removeEventByArgs(db, where, new String[]{String.valueOf(osid), String.valueOf(oeid)});

        return res;
    }

    public Cursor getCursorByType(SQLiteDatabase db, DarioEventType[] eventTypes) {
        return getCursorByType(db, eventTypes, null);
    }

    public Cursor getCursorByType(SQLiteDatabase db, DarioEventType[] eventTypes, MealReference meal) {
        Cursor cursor;
        LinkedList<String> where = new LinkedList<>();
        LinkedList<String> params = new LinkedList<>();

        if (eventTypes != null) {
            StringBuilder eventTypeWhereSb = new StringBuilder(eventTypes.length * 2 + 64);
            eventTypeWhereSb.append("e.type").append(" in (");
            if (eventTypes.length > 0) {
                eventTypeWhereSb.append("?");
                params.add("" + eventTypes[0].toString());
                for (int i = 1; i < eventTypes.length; i++) {
                    eventTypeWhereSb.append(",?");
                    params.add("" + eventTypes[i].toString());
                }
            }
            where.add(eventTypeWhereSb.append(")").toString());
        }
        if (meal != null) {
            where.add("e.mealReference LIKE '" + meal.toString() + "'");
        }

        StringBuilder sb = new StringBuilder(512);
        if (!where.isEmpty()) {
            sb.append(where.poll());
            while (!where.isEmpty()) {
                sb.append(" and ");
                sb.append(where.poll());
            }
        }

        try {
            // The caller owns the returned cursor and supplies db; no connection reference is
            // taken here. Rows come newest first, deleted ones excluded. A failure to build or run
            // the query yields a NullCursor instead of an exception.
            cursor = getEventsCursor(db, sb.toString(), params.toArray(new String[params.size()]), null, true, false);
        } catch (Exception ex) {
            ex.printStackTrace();
            return new NullCursor();
        }

        return cursor;
    }


    public Cursor getCursorByType(SQLiteDatabase db, DarioEventType[] eventTypes, MealReference meal, Long since, Long until){
        Cursor cursor;
        LinkedList<String> where = new LinkedList<>();
        LinkedList<String> params = new LinkedList<>();

        if (eventTypes != null) {
            StringBuilder eventTypeWhereSb = new StringBuilder(eventTypes.length * 2 + 64);
            eventTypeWhereSb.append("e.type").append(" in (");
            if (eventTypes.length > 0) {
                eventTypeWhereSb.append("?");
                params.add("" + eventTypes[0].toString());
                for (int i = 1; i < eventTypes.length; i++) {
                    eventTypeWhereSb.append(",?");
                    params.add("" + eventTypes[i].toString());
                }
            }
            where.add(eventTypeWhereSb.append(")").toString());
        }
        if (meal != null) {
            where.add("e.mealReference LIKE '" + meal.toString() + "'");
        }

        StringBuilder sb = new StringBuilder(512);
        if (!where.isEmpty()) {
            sb.append(where.poll());
            while (!where.isEmpty()) {
                sb.append(" and ");
                sb.append(where.poll());
            }
        }

        try {
            // Same as above, with dts limited to since..until inclusive; either bound may be null.
            cursor = getEventsCursor(db, sb.toString(), params.toArray(new String[params.size()]), null, true, false, since, until);
        } catch (Exception ex) {
            ex.printStackTrace();
            return new NullCursor();
        }

        return cursor;
    }

    public Cursor getCursorByType(SQLiteDatabase db, DarioEventType[] eventTypes, MealReference meal, Long since){
        Cursor cursor;
        LinkedList<String> where = new LinkedList<>();
        LinkedList<String> params = new LinkedList<>();

        if (eventTypes != null) {
            StringBuilder eventTypeWhereSb = new StringBuilder(eventTypes.length * 2 + 64);
            eventTypeWhereSb.append("e.type").append(" in (");
            if (eventTypes.length > 0) {
                eventTypeWhereSb.append("?");
                params.add("" + eventTypes[0].toString());
                for (int i = 1; i < eventTypes.length; i++) {
                    eventTypeWhereSb.append(",?");
                    params.add("" + eventTypes[i].toString());
                }
            }
            where.add(eventTypeWhereSb.append(")").toString());
        }
        if (meal != null) {
            where.add("e.mealReference LIKE '" + meal.toString() + "'");
        }

        StringBuilder sb = new StringBuilder(512);
        if (!where.isEmpty()) {
            sb.append(where.poll());
            while (!where.isEmpty()) {
                sb.append(" and ");
                sb.append(where.poll());
            }
        }

        try {
            // Same as above, with dts at or after since.
            cursor = getEventsCursor(db, sb.toString(), params.toArray(new String[params.size()]), null, true, false, since);
        } catch (Exception ex) {
            ex.printStackTrace();
            return new NullCursor();
        }

        return cursor;
    }

    /**
     * Reads non-deleted static data rows for the given property ids. Properties with no row are
     * absent from the map. Edits mark the previous row deleted, so usually one row per property
     * remains. If several remain, the map keeps the one read last, which under the descending
     * order is the oldest.
     */
    public HashMap<String, DarioEventStaticDataChange> getStaticData(String[] propertyIDs) {
        synchronized (dbLock) {
            try {
                String where = "e.type=? and " + "e.propertyID in (" + getPlaceholders(propertyIDs.length) + ")";
                HashMap<String, DarioEventStaticDataChange> res = new HashMap<>();
                // The type goes first because the where clause binds it first. Example: ids {a, b}
                // give "e.type=? and e.propertyID in (?,?)" bound to [type, a, b].
                String[] paramAry = new String[propertyIDs.length + 1];
                paramAry[0] = DarioEventType.STATIC_DATA_CHANGE.toString();
                System.arraycopy(propertyIDs, 0, paramAry, 1, propertyIDs.length);
                for (DarioEventBase event : getEvents(where, paramAry, null, true)) {
                    DarioEventStaticDataChange eventStaticDataChange;
                    res.put(
                            (eventStaticDataChange = (DarioEventStaticDataChange) event).getPropertyID(),
                            eventStaticDataChange);
                }
                return res;
            } finally {
                dbLock.notifyAll();
            }
        }
    }

    public DarioEventStaticDataChange getStaticData(String propertyID) {
        String[] a = new String[1];
        a[0] = propertyID;
        HashMap<String, DarioEventStaticDataChange> res = getStaticData(a);
        return (res == null || res.size() <= 0) ? null : res.get(propertyID);
    }

    /**
     * Set static data.
     *
     * @param events the array of events to insert
     */

    public DarioEventStaticDataChange[] setStaticData(
            DarioEventStaticDataChange[] events) {
        // Every event's dts is cleared so that _addEvents stamps it with the current time. An
        // event missing id, oosid or oeid takes all its keys from the stored row with the same
        // property id, so changeEvents treats it as an edit of that row. A property with no stored
        // row keeps a null sid and is inserted as new. needsSession is keyed by property id, so
        // when two input events share a property only the later one receives the keys.
        synchronized (dbLock) {
            HashMap<String, DarioEventStaticDataChange> needsSession = new HashMap<>();

            // verify events contain session and event ids
            for (DarioEventStaticDataChange event : events) {
                event.setDts(null);
                String propID = event.getPropertyID();

                // Notifications go out before the write, even if the write later fails.
                broadcastDbUpdateNotificationsIfNecessary(event);

                // in case one of the id's is missing, fill in all
                if (event.getId() == null || event.getOosid() == null || event.getOeid() == null) {
                    needsSession.put(propID, event);
                }
            }

            // fill session and event ids where missing
            if (needsSession.size() > 0) {
                for (Map.Entry<String, DarioEventStaticDataChange> evnt : getStaticData(needsSession.keySet()
                        .toArray(new String[needsSession.size()])).entrySet()) {
                    DarioEventStaticDataChange e = needsSession.get(evnt.getKey());

                    if (e != null) {
                        e.setId(evnt.getValue().getId());
                        e.setSid(evnt.getValue().getSid());
                        e.setEid(evnt.getValue().getEid());
                        e.setOosid(evnt.getValue().getOosid());
                        e.setOeid(evnt.getValue().getOeid());
                    }
                }
            }

            // insert events into database
            return changeEvents(events);
        }
    }

    @SuppressWarnings("Duplicates")
    private void broadcastDbUpdateNotificationsIfNecessary(DarioEventStaticDataChange e) {
        String propID = e.getPropertyID();
        // Only these property ids trigger a notification; each id selects its own notification
        // class.
        if ("sfnm".equals(propID) ||
                "slnm".equals(propID)) {
            Dario.getNotificationManager().broadcast(new DarioNotificationDbNameChange());
        } else if ("sphn".equals(propID)) {
            Object val = e.getValue();
            // A null value reaches the phone notification as an empty string.
            String valStr = val == null ? "" : val.toString();
            Dario.getNotificationManager().broadcast(new DarioNotificationDbPhoneChange(valStr));
        } else if("sunt".equals(propID)) {
            Dario.getNotificationManager().broadcast(new DarioNotificationDbWeightUnitsPropertyChange(e.getValue()));
        }
    }

    /**
     * Set static data.
     *
     * @param event the event to insert
     */
    public DarioEventStaticDataChange setStaticData(
            DarioEventStaticDataChange event) {
        DarioEventStaticDataChange res = null;

        DarioEventStaticDataChange[] saved = setStaticData(new DarioEventStaticDataChange[]{event});
        if (saved != null && saved.length > 0) {
            res = saved[0];
        }

        return res;
    }

    /**
     * Get all sugar profiles that are saved in DB and return them as sugar profiles
     *
     * @return ArrayList<DarioEventSugarProfile> - list of sugar profiles
     */
    public ArrayList<DarioEventSugarProfile> getSugarProfiles() {
        ArrayList<DarioEventBase> eventSugarProfiles = getEvents(null, null, new DarioEventType[]{DarioEventType.SUGAR_PROFILE}, null, false);
        ArrayList<DarioEventSugarProfile> sugarProfiles = new ArrayList<>();

        if (eventSugarProfiles != null && eventSugarProfiles.size() > 0) {
            for (DarioEventBase eventSugarProfile : eventSugarProfiles) {
                sugarProfiles.add((DarioEventSugarProfile) eventSugarProfile);
            }
        }

        return sugarProfiles;
    }

    /**
     * Saves the given sugar profiles as change events.
     *
     * @param events the sugar profiles to save
     */

    public ArrayList<DarioEventSugarProfile> putSugarProfiles(ArrayList<DarioEventSugarProfile> events) {
        ArrayList<DarioEventSugarProfile> res = new ArrayList<>();
        // Saves every profile in one transaction; profiles already stored are replaced as in
        // _changeEvents.
        DarioEventSugarProfile[] updatedSugarProfiles = changeEvents(events.toArray(new DarioEventSugarProfile[events.size()]));

        for (DarioEventSugarProfile updatedSugarProfile : updatedSugarProfiles)
            res.add(updatedSugarProfile);

        // broadcast events change
        Dario.getNotificationManager().broadcast(new DarioNotificationDbChange());

        return res;
    }

    /**
     * this method will add the new event, mark the old event as deleted and set the new event to be
     * not deleted.
     */
    public <T extends DarioEventMeasurement> T changeEvent(T event) {
        // The returned element is the stored copy, which also replaces the event in the
        // one-element array.
        return (T) changeEvents(new DarioEventMeasurement[]{event})[0];
    }


    public void newAuditEvent(DarioUnsupportedDeviceEvent event) {
        // Adds the event in its own transaction, with missing keys taken from the current session.
        DarioUnsupportedDeviceEvent[] unsupportedEventArr = new DarioUnsupportedDeviceEvent[1];
        unsupportedEventArr[0] = event;
        _addEvents(unsupportedEventArr);
    }

    /**
     * apply change events for the given events and make them as not deleted and create a new
     * change event.
     */
    public <T extends DarioEventBase> T[] changeEvents(T[] events) {
        // For each stored event, a change notification and a sync notification are sent after the
        // transaction is marked successful but before it ends.
        synchronized (dbLock) {
            T[] res;
            SQLiteDatabase db = openDBO();

            try {
                db.beginTransaction();
                res = _changeEvents(db, events);
                db.setTransactionSuccessful();

                // broadcast events change
                for (DarioEventBase event : res) {
                    Dario.getNotificationManager().broadcast(new DarioNotificationDbChange(event));
                    Dario.getNotificationManager().broadcast(new DarioNotificationSyncNewEventAdded(event));
                }
            } finally {
                try {
                    db.endTransaction();
                } catch (Throwable ex) {
                }
                closeDBO();
                dbLock.notifyAll();
            }
            return res;
        }
    }

    /**
     * Stores each event as a new row and returns the stored copies. An event whose sid is null is
     * simply inserted. An event that already has a sid is an edit of a stored row. The stored row
     * is retired first. The edit is then inserted into the current session with a fresh eid. It
     * carries the original keys (oosid, oeid) that tie all versions of one event together.
     */
    private <T extends DarioEventBase> T[] _changeEvents(SQLiteDatabase db, T[] events) {
        ArrayList<T> res = new ArrayList<>();

        for (DarioEventBase event : events) {
            boolean isChangeEvent = event.getSid() == null;
            if (!isChangeEvent) {
                DarioUtils.log("this is a change event");

                Session es = getSessionById(event.getSid());
                Long oeid = event.getOeid();
                Long osid = event.getOosid();
                // The flag is true when the event is the original itself: either key is missing,
                // or oosid equals its session's osid and oeid equals its own eid. Example: a row
                // in a session with osid 900, holding eid 12, oosid 900 and oeid 12, is an
                // original. A row in a session with osid 950 that holds oosid 900 and oeid 12 is a
                // change of that original.
                boolean isChangeEventOfOldEvent;

                // this is not a change of a change, change the old event before
                isChangeEventOfOldEvent = !((osid != null && oeid != null) &&
                        (!osid.equals(es.getOsid()) || !oeid.equals(event.getEid())));
                if (isChangeEventOfOldEvent) {
                    DarioUtils.log("this is a change event of the original event");

                    // Marks the stored row deleted. The row is physically removed only when it
                    // lies in the current session (nextId 0). The result is 0 only when the row
                    // was marked and no deleted row of the current session was left to remove. An
                    // id that matches no row yields 1 and is handled like a removed row.
                    int numberOfDeletedEvents = removeEventByArgs(db, "id=?", new String[]{String.valueOf(event.getId())});
                    // the old event was only marked deleted: keep referring to its original keys
                    if (numberOfDeletedEvents == 0) {
                        event.setOeid(event.getEid());
                        event.setOosid(es.getOsid());
                    } else {
                        // The original was removed outright, so the edit carries no original keys.
                        // _addEvents then gives it the current session's osid and its own new eid,
                        // which makes it a fresh original.
                        event.setOeid(null);
                        event.setOosid(null);
                    }
                } else {
                    DarioUtils.log("this is a change event of a change event");
                    // Retires every row sharing these original keys before the new version is
                    // inserted with the same keys. That covers the original in its old session and
                    // any earlier edit. Example: editing the 900:12 change again marks both the
                    // original and the previous change deleted. The previous change sits in the
                    // current session, so it is then physically removed.
                    removeOldChangeEvents(db, osid, oeid);

                    event.setOeid(oeid);
                    event.setOosid(osid);
                }

                // Clearing sid and eid makes _addEvents place the edit in the current session
                // under the next free eid. Keeping them would collide with the unique (eid, sid)
                // pair whenever the retired row was only marked deleted.
                event.setSid(null);
                event.setEid(null);
            }

            // add new event (we replaced it)
            DarioEventBase[] tmp = {event};
            tmp = addEvent(db, tmp);
            res.add((T) tmp[0]);
        }
        // The list has the same length as events, so toArray fills and returns the caller's own
        // array rather than a new one.
        return res.toArray(events);
    }

    /**
     * marks the event deleted and adds a delete event when the event belongs to a previous session
     */
    private <T extends DarioEventBase> DarioEventDelete[] _deleteEvent(T event,
                                                                       String deleteMessage,
                                                                       JsonObject eventData) {
        // The caller must hold dbLock: the finally calls dbLock.notifyAll, which throws
        // IllegalMonitorStateException otherwise. Marks the event and every row sharing its
        // original keys as deleted. An event from an older session also gets a delete event
        // carrying the original keys, announced to the sync listener. An event of the current
        // session is just removed.
        DarioEventDelete[] res = null;
        SQLiteDatabase db = openDBO();

        try {
            db.beginTransaction();
            Session es = getSessionById(event.getSid());
            Session next = getCurrentSession(false);

            // set oeid and osid according to event or to session id
            Long oeid = (event.getOeid() != null)
                    ? event.getOeid()
                    : event.getEid();

            // An event never edited has no original keys, so its own eid and its session's osid
            // are used instead.
            Long osid = (event.getOosid() != null)
                    ? event.getOosid()
                    : es.getOsid();

            // remove any intermediate events
            removeOldChangeEvents(db, osid, oeid);
            removeEventByArgs(db, "id=?", new String[]{String.valueOf(event.getId())});

            if (!es.getId().equals(next.getId())) {
                DarioEventDelete de = DarioEventFactory.getNewDeleteEvent(oeid, osid, deleteMessage, eventData);
                DarioEventDelete[] tmp = {de};
                res = (DarioEventDelete[]) _addEvents(db, tmp);
                Dario.getNotificationManager().broadcast(new DarioNotificationSyncNewEventAdded(de));
            }
            db.setTransactionSuccessful();
        } finally {
            try {
                db.endTransaction();
            } catch (Throwable ex) {
            }
            closeDBO();
            dbLock.notifyAll();
        }

        return res;
    }


    /**
     * this is a delete for sugarProfile event
     */
    public DarioEventDelete[] deleteSugarProfile(DarioEventSugarProfile event,
                                                 String deleteMessage,
                                                 JsonObject eventData) {
        synchronized (dbLock) {
            DarioEventDelete[] res = null;
            try {
                res = _deleteEvent(event, deleteMessage, eventData);

                // broadcast events change
                Dario.getNotificationManager().broadcast(new DarioNotificationDbChange());
            } finally {
                dbLock.notifyAll();
            }
            return res;
        }
    }


    public <T extends DarioEventMeasurement> DarioEventDelete[] deleteEvent(T event,
                                                                            String deleteMessage, JsonObject eventData) {
        synchronized (dbLock) {
            DarioEventDelete[] res = null;
            try {
                res = _deleteEvent(event, deleteMessage, eventData);

                // broadcast events change
                Dario.getNotificationManager().broadcast(new DarioNotificationDbChange(event.getDts(), event.getEid(), event.getSid()));
            } finally {
                dbLock.notifyAll();
            }
            return res;
        }
    }


    /**
     * scan all events and check if their osid and nextid are lower than osid and oeid data of the
     * event, if so, it means all old delete/changes events should be locally deleted
     */
    public ArrayList<DarioEventBase> clearOutdatedEvents(ArrayList<DarioEventBase> events, Long lastSyncNext, EventLogSyncStats measurementEventDatesAndIds) {
        // Compares incoming events with local rows by their original keys, in batches of 256. Each
        // batch is removed from the front of events, so the caller's list ends up empty. An event
        // is kept if a matching local row sits in a session whose nextId is NULL, 0, or at least
        // lastSyncNext. Any other event, whether not found locally or found only in sessions
        // committed before lastSyncNext, is soft-deleted here and returned. Example: with
        // lastSyncNext 50, a key found only in a session with nextId 42 is deleted; one found in a
        // session with nextId 50 is kept.
        synchronized (dbLock) {
            ArrayList<DarioEventBase> res = new ArrayList<>();
            try {
                if (events == null)
                    return res;

                // scan events and check if they are already not in DB due to local delete
                int count;
                StringBuilder selectQuery = new StringBuilder(1024);
                StringBuilder deleteWhereClause = new StringBuilder(1024);
                SQLiteDatabase db;
                Cursor c = null;
                Map<String, DarioEventBase> eventsLeft;
                List<String> params = new ArrayList<>();

                while (events.size() > 0) {
                    eventsLeft = new HashMap<>();
                    selectQuery.setLength(0);
                    selectQuery.append("select e.").append("oeid")
                            .append(", e.").append("oosid")
                            .append(", s.").append("nextId")
                            .append(" from ").append("event").append(" e")
                            .append(" join ").append("session").append(" s")
                            .append(" on e.").append("sid").append("=s.").append("id")
                            .append(" where cast(e.").append("oosid").append(" as text)||':'||cast(e.").append("oeid").append(" as text)")
                            .append(" in (");
                    params = new ArrayList<>();
                    count = 0;

                    //check not more than 256 at a time
                    for (Iterator<DarioEventBase> iterator = events.iterator(); iterator.hasNext() && count < 256; ) {
                        DarioEventBase e = iterator.next();

                        Long oeid = e.getOeid();
                        Long osid = e.getOosid();
                        // Only events whose keys are both positive go into the lookup, yet every
                        // event is still added to eventsLeft.
                        if ((oeid != null && osid != null) && (oeid > 0 && osid > 0)) {
                            selectQuery.append(params.isEmpty() ? "?" : ",?");
                            params.add(osid + ":" + oeid);
                        }
                        // Example: osid 900 and oeid 12 give "900:12", the same text the SQL
                        // builds with cast(...)||':'||cast(...).
                        eventsLeft.put(osid + ":" + oeid, e);
                        iterator.remove();
                        count++;
                    }
                    selectQuery.append(")");
                    DarioUtils.log("ARE events IN DB ? " + selectQuery + params);

                    // select all found events and remove them from pending deletion
                    db = openDBO();

                    try {
                        c = db.rawQuery(selectQuery.toString(), params.toArray(new String[params.size()]));
                        while (c.moveToNext()) {
                            String key = c.getLong(c.getColumnIndex("oosid")) + ":"
                                    + c.getLong(c.getColumnIndex("oeid"));
                            Long nextSessionId = getNullableLong(c, "nextId");

                            // remove keys (event) from eventsLeft that we found to still be in DB.
                            if (eventsLeft.containsKey(key)
                                    && (nextSessionId == null || nextSessionId == 0 || (nextSessionId > 0 && nextSessionId >= lastSyncNext))) {
                                eventsLeft.remove(key);
                            }
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                        closeDBO();
                    }

                    // all eventsLeft are possible to be deleted locally, since are not found in DB
                    // construct the where args string
                    deleteWhereClause.setLength(0);
                    params = new ArrayList<>();
                    deleteWhereClause.append("cast(").append("oosid").append(" as text)||':'||cast(")
                            .append("oeid").append(" as text)")
                            .append(" in (");

                    // construct a string that has the ids of the events to delete
                    for (String key : eventsLeft.keySet()) {
                            //we want to get the event before we delete from the DB so that we can return it back
                            DarioEventBase left = eventsLeft.get(key);
                            DarioEventBase eventToDeleteForUpdateOfDashBoard = (left.getOosid() != null && left.getOeid() != null)
                                    ? getEventByOriginalSidAndEid(left.getOosid(), left.getOeid()) : null;
                            // The local row is read before it is marked deleted, so its dts, eid
                            // and sid can be reported. measurementEventDatesAndIds must be
                            // non-null whenever a match exists.
                            if (eventToDeleteForUpdateOfDashBoard != null) {
                                measurementEventDatesAndIds.addMasurementEventDatesAndIds(new ShortEventsData(eventToDeleteForUpdateOfDashBoard.getDts(), eventToDeleteForUpdateOfDashBoard.getEid(), eventToDeleteForUpdateOfDashBoard.getSid(), true));
                            }

                        deleteWhereClause.append(params.isEmpty() ? "?" : ",?");
                        params.add(key);
                        res.add(eventsLeft.get(key));
                    }

                    deleteWhereClause.append(")");

                    if (params.size() > 0) {
                        // Each batch's deletions run in their own transaction, after the lookup's
                        // connection reference was released.
                        removeEventByArgs(deleteWhereClause.toString(), params.toArray(new String[params.size()]));
                    }
                }

                return res;
            } finally {
                dbLock.notifyAll();
            }
        }
    }

    /**
     * Returns the value of the named column for this cursor, or null if it is null on DB
     *
     * @param c          is the source of the result
     * @param columnName is the name of the column whos value will be returned
     * @return the value of the column for this cursor, or null
     */
    public static Integer getNullableInteger(Cursor c, String columnName) {
        if (!c.isNull(c.getColumnIndex(columnName))) {
            return c.getInt(c.getColumnIndex(columnName));
        } else {
            return null;
        }
    }

    /**
     * Returns the value of the named column for this cursor, or null if it is null on DB
     *
     * @param c          is the source of the result
     * @param columnName is the name of the column whos value will be returned
     * @return the value of the column for this cursor, or null
     */
    public static Long getNullableLong(Cursor c, String columnName) {
        if (!c.isNull(c.getColumnIndex(columnName))) {
            return c.getLong(c.getColumnIndex(columnName));
        } else {
            return null;
        }
    }

    /**
     * Returns the value of the named column for this cursor, or null if it is null on DB
     *
     * @param c          is the source of the result
     * @param columnName is the name of the column whos value will be returned
     * @return the value of the column for this cursor, or null
     */
    public static String getNullableString(Cursor c, String columnName) {
        if (!c.isNull(c.getColumnIndex(columnName))) {
            return c.getString(c.getColumnIndex(columnName));
        } else {
            return null;
        }
    }

    /**
     * Returns the value of the named column for this cursor, or null if it is null on DB
     *
     * @param c          is the source of the result
     * @param columnName is the name of the column whos value will be returned
     * @return the value of the column for this cursor, or null
     */
    public static Float getNullableFloat(Cursor c, String columnName) {
        if (!c.isNull(c.getColumnIndex(columnName))) {
            return c.getFloat(c.getColumnIndex(columnName));
        } else {
            return null;
        }
    }

    /**
     * Returns the value of the named column for this cursor, or null if it is null on DB
     *
     * @param c          is the source of the result
     * @param columnName is the name of the column whos value will be returned
     * @return the value of the column for this cursor, or null
     */
    public static Double getNullableDouble(Cursor c, String columnName) {
        if (!c.isNull(c.getColumnIndex(columnName))) {
            return c.getDouble(c.getColumnIndex(columnName));
        } else {
            return null;
        }
    }

    /**
     * Returns the value of the named column for this cursor, or null if it is null on DB
     *
     * @param c          is the source of the result
     * @param columnName is the name of the column whos value will be returned
     * @return true if the column value is positive, false if not, or null
     */
    public static Boolean getNullableBoolean(Cursor c, String columnName) {
        if (!c.isNull(c.getColumnIndex(columnName))) {
            // Any positive value is true; 0 and negative values are false.
            return c.getInt(c.getColumnIndex(columnName)) > 0 ? true : false;
        } else {
            return null;
        }
    }


    /**
     * return the total amount of uncommitted events
     */
    public long getUncommittedEventsCount() {
        // previous session, which isn't fully committed yet
        long prev = getSessionEventsCount(getCurrentSession(true));
        // new prev session, which isn't committed yet
        long curr = getSessionEventsCount(getCurrentSession(false));
        // Counts events, deleted ones included, of the closed-but-uncommitted session (nextId
        // NULL) and of the current one (nextId 0). getCurrentSession(false) may insert a current
        // session if none exists.
        return prev + curr;
    }

    private long getSessionEventsCount(Session session) {
        long count = 0;
        if (session != null) {
            count = getSessionEventCount(session.getId(), null);
        }

        return count;
    }

    /**
     * Creates the database helper once, naming the database file after the md5 of the db name.
     */
    private DatabaseHelper initDatabaseHelper() {
        // The file is named by Crypto.md5Encrypt of the DB name, so each name maps to its own
        // file. Changing that derivation would open a different, new database file. The helper is
        // created once, with a re-check under dbLock.
        if (DBHelper == null) {
            synchronized (dbLock) {
                try {
                    if (DBHelper == null) {
                        String hashedName = Crypto.md5Encrypt(app.getDBName());
                        DarioUtils.log("DBName=" + app.getDBName() + "; hash=" + hashedName);
                        DBHelper = new DatabaseHelper(app, hashedName);
                    }
                } finally {
                    dbLock.notifyAll();
                }
            }
        }
        return DBHelper;
    }

    /**
     * The WeakReference keeps subscribers from holding the adapter alive after it is closed.
     */
    private static void notifyOnDbCreated(DBAdapter adapter) throws NullPointerException {
        mDbInstanceCreatedNotifier.onNext(DBAdapterLifeCycleEvent.builder().setIsAlive(true)
                .setDb(new WeakReference<>(adapter)).build());
    }

    private static void notifyOnDbDestroyed() throws NullPointerException {
        mDbInstanceCreatedNotifier.onNext(DBAdapterLifeCycleEvent.builder().setIsAlive(false).build());
    }

    /**
     * The Class DatabaseHelper is responsible for create all the tables in the database first time
     * and update the table structure between versions.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        // Session Table Queries
        private static final String CREATE_TABLE_SESSION =
                "create table if not exists session (id integer primary key autoincrement,osid integer unique,nextId integer unique,isFull integer default 1);";

        // Event Table Queries
        private static final String CREATE_TABLE_EVENT =
                "create table if not exists event (id integer primary key autoincrement,eid integer not null,dts integer not null,sid integer references session(id) on delete cascade,oeid integer,oosid integer,note text,metadata text,type text not null,troeid integer,troosid integer,lat float,lon float,addr text,glucoseValue real,mealReference text,glucometerID integer,insulineUnits real,medicationType text,medicationKind text,carbsNetWeight real,foodEnergy real,ccoeid integer,ccoosid integer,model integer,version integer,batteryData integer,serial integer,energyBurnt real,weightValue real,steps integer,propertyID text,value text,name text,message text,state integer,duration integer,startDate integer,endDate integer,startTime integer,endTime integer,deleted boolean default 0," +
                        String.format(" %s integer references %s (%s) on delete cascade,",
                                "trid", "event", "id") +
                        String.format(" %s integer references %s (%s) on delete cascade,",
                                "ccid", "event", "id") +
                        " constraint uk_eid_osid unique (eid, sid));";

        // Indexes Queries
        private static final String[] CREATE_INDEXES_4 = new String[]{
                "create index if not exists session_id_index on session (id)",
                "create index if not exists session_osid_index on session (osid)",
                "create index if not exists session_nextId_index on session (nextId)",

                "create index if not exists event_id_index on event (id)",
                "create index if not exists event_eid_index on event (eid)",
                "create index if not exists event_dts_index on event (dts)",
                "create index if not exists event_type_index on event (type)",
                "create index if not exists event_oeid_index on event (oeid)",
                "create index if not exists event_cckey_index on event (ccoosid,ccoeid)",
                "create index if not exists event_trkey_index on event (troosid,troeid)",
                "create index if not exists event_oekey_index on event (oosid,oeid)"
        };

        private static final String[] CREATE_INDEXES_5 = new String[]{
                "create index if not exists event_version_index on event (version)",
                "create index if not exists event_model_index on event (model)",
                "create index if not exists event_serial_index on event (serial)",
                "create index if not exists event_batteryData_index on event (batteryData)",
        };


        /**
         * Returns the first column of the first row as text.
         */
        public static String singleValueFromQuery(SQLiteDatabase db, String qry) {
            Cursor c = db.rawQuery(qry, new String[0]);
            String res = "";
            if (c != null) {
                c.moveToFirst();
                res = c.getString(0);
                c.close();
            }
            return res;
        }

        DatabaseHelper(Context context, String name) {
            super(context, name, null, DATABASE_VERSION, new SQLiteDatabaseHook() {
                @Override
                public void preKey(SQLiteDatabase sqLiteDatabase) {
                }

                @Override
                public void postKey(SQLiteDatabase sqLiteDatabase) {
                    Log.d(TAG, "PRAGMA cipher_migrate =>" + singleValueFromQuery(sqLiteDatabase, "PRAGMA cipher_migrate"));
                }
            });
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            // enable foreign key support
            String foreignSupport = "PRAGMA foreign_keys = YES";
            // SQLite keeps foreign keys off per connection unless told otherwise, so this runs on
            // each open. The trid/ccid cascades depend on it.
            db.execSQL(foreignSupport);

            // ensure everything is kept from older versions.
            ensureReferenceIntegrity(db);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            DarioUtils.log("--- onCreate database ---");

            // create tables
            db.execSQL(CREATE_TABLE_SESSION);
            // The event table is created with every column the upgrade steps add, so onUpgrade
            // never runs for a new file.
            db.execSQL(CREATE_TABLE_EVENT);

            // create indexes
            for (String createIndex : CREATE_INDEXES_4) {
                db.execSQL(createIndex);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            DarioUtils.log("upgrading database from v" + oldVersion + " to v" + newVersion);

            // fast forward to complete changes between older versions and newest
            for (int i = oldVersion; i < newVersion; i++) {
                // Replays one step per version: case i upgrades a file from version i to i + 1.
                // Example: a version 5 file opened at version 8 runs cases 5, 6 and 7. A new
                // version needs both a new case here and the same change in CREATE_TABLE_EVENT,
                // because fresh installs only run onCreate.
                switch (i) {
                    case 1:
                        // version 2
                        // add delete column
                        String addEvents = "alter table event add column deleted BOOLEAN default 0";
                        db.execSQL(addEvents);
                        break;
                    case 2:
                        // version 3
                        // add references for change/next events
                        String addTRID = "alter table event add column " +
                                String.format("%s integer references %s (%s) on delete cascade",
                                        "trid", "event", "id");
                        db.execSQL(addTRID);
                        String addCCID = "alter table event add column " +
                                String.format("%s integer references %s (%s) on delete cascade",
                                        "ccid", "event", "id");
                        db.execSQL(addCCID);
                        // The new trid and ccid columns start empty, so they are filled from the
                        // stored keys right away.
                        ensureReferenceIntegrity(db);
                        break;
                    case 3:
                        // version 4
                        // add indexes
                        for (String createIndex : CREATE_INDEXES_4) {
                            db.execSQL(createIndex);
                        }
                        break;
                    case 4:
                        // version 5
                        // BT events columns
                        String addVersion = "alter table event add column version integer default 0";
                        db.execSQL(addVersion);
                        String addSerial = "alter table event add column serial integer default 0";
                        db.execSQL(addSerial);
                        String addModel = "alter table event add column model integer default 0";
                        db.execSQL(addModel);
                        String addBatteryData = "alter table event add column batteryData integer default 0";
                        db.execSQL(addBatteryData);
                        break;
                    case 5:
                        // version 6
                        // Weight event column
                        String addWeight = "alter table event add column weightValue real default 0";
                        // Columns added here with default 0 (version, serial, model, batteryData,
                        // weightValue, steps) have no default in CREATE_TABLE_EVENT, so on a fresh
                        // install they start NULL instead.
                        db.execSQL(addWeight);
                        break;
                    case 6:
                        // version 7
                        // Add message
                        String addSugarProfileMessage = "alter table event add column message text";
                        db.execSQL(addSugarProfileMessage);
                        break;
                    case 7:
                        //version 8
                        // Add steps column
                        String addPedo = "alter table event add column steps integer default 0";
                        db.execSQL(addPedo);
                }
            }
        }
    }
}
