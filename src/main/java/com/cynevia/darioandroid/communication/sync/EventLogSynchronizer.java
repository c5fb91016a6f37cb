/*
 * Runs the app's event-log sync against the server: pulling events into the local encrypted
 * database, pushing the current session's events, and committing sessions. synchronize drives a
 * full run as pull, then push and commit of the current session, then a second pull, then applying
 * locale and preference values from stored static-data events. initialPull is a shorter run that
 * fetches only static-data-change events and sets up the first session. The state, progress value,
 * cancel flag and stats object are shared by all steps. Each change of state or progress is sent
 * both as an Android broadcast and as an in-app notification.
 */
package com.cynevia.darioandroid.communication.sync;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.communication.DarioHandler;
import com.cynevia.darioandroid.communication.DarioHttpApi;
import com.cynevia.darioandroid.communication.DarioHttpRequest;
import com.cynevia.darioandroid.communication.exception.CommitFailureException;
import com.cynevia.darioandroid.communication.exception.InitialPullFailureException;
import com.cynevia.darioandroid.communication.exception.LoginFailedException;
import com.cynevia.darioandroid.communication.exception.PullFailureException;
import com.cynevia.darioandroid.communication.exception.PushFailureException;
import com.cynevia.darioandroid.communication.exception.SyncAlreadyStartedException;
import com.cynevia.darioandroid.community.facebook.FacebookController;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.JsonInDbConverter;
import com.cynevia.darioandroid.database.Session;
import com.cynevia.darioandroid.database.event.DarioEventBase;
import com.cynevia.darioandroid.database.event.DarioEventDelete;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.database.event.DarioEventSugarProfile;
import com.cynevia.darioandroid.database.event.DarioEventType;
import com.cynevia.darioandroid.database.exception.NoCurrentSessionException;
import com.cynevia.darioandroid.fragments.settings.fitness.sync.FitnessAppSyncHelper;
import com.cynevia.darioandroid.logging.DarioLogUtils;
import com.cynevia.darioandroid.notifications.DarioNotification;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.sync.DarioNotificationSyncFinished;
import com.cynevia.darioandroid.notifications.sync.DarioNotificationSyncLoginFailed;
import com.cynevia.darioandroid.notifications.sync.DarioNotificationSyncNeedStartSync;
import com.cynevia.darioandroid.notifications.sync.DarioNotificationSyncProgressChanged;
import com.cynevia.darioandroid.notifications.sync.DarioNotificationSyncStateChanged;
import com.cynevia.darioandroid.notifications.sync.DarioNotificationSyncWillStart;
import com.cynevia.darioandroid.response.data.RegistrationResponse;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.LocalizationCheckUtils;
import com.cynevia.darioandroid.utils.PreferencesUtils;
import com.cynevia.darioandroid.utils.ReminderUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Progress runs from 0 up to SYNC_PROGRESS_MAX_VALUE during a full sync and back to
 * SYNC_PROGRESS_INITIAL_VALUE when the run ends, so -1 also serves as the "no sync running"
 * marker.
 */
public class EventLogSynchronizer {
    /**
     * Intent action sent on every progress change, with the new value under EXTRA_PROGRESS.
     */
    public static final String BROADCAST_SYNC_PROGRESS_UPDATE = "com.cynevia.darioandroid.communication.broadcast.SYNC_PROGRESS_UPDATE";
    /**
     * Intent action sent on every state change, with the state's toString under EXTRA_STATE.
     */
    public static final String BROADCAST_SYNC_STATUS_CHANGE = "com.cynevia.darioandroid.communication.broadcast.SYNC_STATUS_CHANGE";

    /**
     * intent extra for {@link EventLogSynchronizer#BROADCAST_SYNC_PROGRESS_UPDATE}
     */
    public static final String EXTRA_PROGRESS = "progress";

    /**
     * intent extra for {@link EventLogSynchronizer#BROADCAST_SYNC_STATUS_CHANGE}
     */
    public static final String EXTRA_STATE = "state";

    /**
     * Progress value meaning no sync is running; set in the constructor and in the finally blocks
     * of both sync runs, and getProgress reports 0 for it.
     */
    public static final int SYNC_PROGRESS_INITIAL_VALUE = -1;
    /**
     * Divisor in getProgress; synchronize jumps straight to this value when it reaches the end
     * successfully.
     */
    public static final int SYNC_PROGRESS_MAX_VALUE = 8;
    /**
     * Progress value set once initialPull has stored static data and initialized the first
     * session.
     */
    public static final int INIT_SYNC_PROGRESS_MAX_VALUE = 4;

    private static final String LOG_TAG = "EventLogSynchronizer";

    /**
     * Used by getPullingDateStartFrom to pick how far back a pull goes when no committed session
     * exists yet.
     */
    private static final int NUMBER_OF_MONTHS_TO_GO_BACK_FOR_START_PULLING = 3;

    private Dario app;
    private DarioHttpApi http;
    private EventLogSyncState state;
    private DarioNotificationObserver needToStartSyncObserver;
    /**
     * Boxed so the constructor's observer can compare it with equals; it is only changed through
     * setSyncProgress.
     */
    private Integer progressValue;
    /**
     * Starts true, so pull, push and commit return at once until initialPull or synchronize clears
     * it; cancelSync sets it again, and every step re-checks it between network and database
     * actions.
     */
    private Boolean isSyncCanceled;
    private SyncScenarioManager mScenarioManager;
    /**
     * Set while the "will start" notification is being broadcast, so a second synchronize call
     * during that window returns without doing anything.
     */
    private boolean willStartSync = false;
    /**
     * Non-null while a background sync task exists; synchronizeAsync starts a new one only when it
     * is null.
     */
    private AsyncTask<Void, Void, Void> backgroundSync;

    // dario server urls
    private static final String PULL_PATH = "/log/pull";
    private static final String PUSH_PATH = "/log/push";
    private static final String COMMIT_PATH = "/log/session";

    /**
     * Counters and timestamps for the current or last run; reloaded from preferences in the
     * constructor and initSynchronizationManagerAttributes, and written back by persist.
     */
    private EventLogSyncStats stats;

    /**
     * Starts idle with progress -1 and the cancel flag set, loads saved stats, and registers an
     * observer so a need-to-sync notification can start a background sync.
     */
    public EventLogSynchronizer(Dario app) {
        this.app = app;
        http = new DarioHttpApi(this.app);

        isSyncCanceled = true;
        progressValue = SYNC_PROGRESS_INITIAL_VALUE;
        state = EventLogSyncState.IDLE;
        stats = new EventLogSyncStats().retrieve(app.getPreferences());

        // The observer is registered with the notification manager and never removed in this
        // class, so it lasts as long as that registration does.
        needToStartSyncObserver = new DarioNotificationObserver(this, DarioNotificationSyncNeedStartSync.class) {
            @Override
            public void onNotify(DarioNotification notification) {
                // Starts a sync only when progress is -1, i.e. no pull or sync run is active;
                // otherwise the request is dropped, not queued.
                if (!progressValue.equals(SYNC_PROGRESS_INITIAL_VALUE)) return;
                EventLogSynchronizer.this.synchronizeAsync(new DarioHandler() {
                    @Override
                    public void handleSuccess() {
                        FacebookController.getInstance().loadUser();
                        FitnessAppSyncHelper.loadRunKeeperUser();
                    }
                });
            }
        };

        Dario.getNotificationManager().registerObserver(needToStartSyncObserver);
    }

    /**
     *      ----- Sync Management-----
     */

    /**
     * Initializing essential parameters of the sync scenario manager.
     * If manager is already pre-configured, new setup will terminate it first
     */
    public void initSynchronizationManagerAttributes() {
        // Stops and unregisters any existing manager first so two managers never keep observers
        // registered at the same time.
        if (mScenarioManager != null) {
            terminateSynchronization();
        }
        // Stats are reloaded so the new manager gets the last successful sync time as stored in
        // preferences, not a value held in memory.
        stats = new EventLogSyncStats().retrieve(app.getPreferences());
        mScenarioManager = new SyncScenarioManager((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE), stats.lastSuccessSyncTimeMillis);
    }

    /**
     * method for terminating SyncScenarioManager if needed.
     */
    public void terminateSynchronization() {
        // Safe to call when no manager exists; afterwards mScenarioManager is null until
        // initSynchronizationManagerAttributes runs again.
        if (mScenarioManager != null) {
            //in case we have active scenario it should be stopped
            mScenarioManager.stopScenarioTask();

            // Observers are unregistered before the reference is dropped, so the discarded manager
            // no longer reacts to notifications.
            mScenarioManager.unregisterObservers();
            mScenarioManager = null;
        }
    }

    // ------ PULL SECTION -------
    /*
     * pull events from the server that match the given filter
     */
    public void pull(PullEventsFilter pullFilter, boolean isInitialPull) throws IOException,
            SQLException, ParseException, LoginFailedException, PullFailureException, KeyManagementException, CertificateException, KeyStoreException, NoSuchAlgorithmException {
        // Pulls events matching the filter and saves them session by session in the database,
        // updating stats only if the whole response is parsed without cancellation. A non-200
        // reply throws PullFailureException; IOException is rethrown, while encoding, SQL and
        // parse errors inside the reading block are only printed. Progress rises by one once the
        // reply arrives and by one more after parsing.
        if (isSyncCanceled) return;
        DarioUtils.log("PULL...");
        DarioLogUtils.writeLogToFile(app, LOG_TAG + "PULL...");

        // POST: create connection
        HttpURLConnection urlc = http.getEventLogUrlConnection("POST", PULL_PATH);
        // The connection is created before the cancel checks below, so the finally block can
        // always disconnect it.
        setSyncState(EventLogSyncState.PULLING_RECEIVE);
        try {
            if (!isSyncCanceled) {
                // With a null filter nothing is written to the request body and the request goes
                // out with an empty body.
                if (pullFilter != null) {
                    // Only non-initial pulls add an order_by entry to the filter; the initial pull
                    // sends its filter as given.
                    if (!isInitialPull) {
                        SyncPullSortOrder order = new SyncPullSortOrder("ASC", "DESC", "DESC");
                        GsonBuilder builder = new GsonBuilder();
                        Gson gson = builder.create();
                        JsonElement filterJsonElement = gson.toJsonTree(order, SyncPullSortOrder.class);
                        pullFilter.putFilter("order_by", filterJsonElement);
                        DarioUtils.log("filter : " + pullFilter.toString());
                    }
                    // The filter's string form, including any order_by just added, becomes the
                    // POST body.
                    http.writeToPostRequest(urlc, pullFilter.toString());
                    DarioUtils.log("post pull request: " + urlc.getURL().toString());
                }

                if (!isSyncCanceled) {
                    // Reading the response code is what makes the connection send the request and
                    // wait for the server.
                    int responseCode = urlc.getResponseCode();
                    String responseMessage = urlc.getResponseMessage();

                    // First progress step of a pull; e.g. progress 0 becomes 1 here and 2 after
                    // parsing.
                    setSyncProgress(progressValue + 1);

                    if (responseCode == 200) {
                        if (!isSyncCanceled) {
                            // Parsed results go into tempStats, a copy of stats, so a cancelled or
                            // failed pull leaves stats as they were.
                            setSyncState(EventLogSyncState.PULLING_SAVE);
                            JSONParser parser = new JSONParser();
                            EventLogSyncStats tempStats = new EventLogSyncStats(stats);
                            InputStreamReader isr = null;
                            BufferedReader br = null;
                            try {
                                isr = new InputStreamReader(urlc.getInputStream(), "UTF-8");
                                br = new BufferedReader(isr);
                                // Callback for the streaming parser: each onNewSession call gets
                                // one server session's id, close id and events, saves them, and
                                // folds their counts into tempStats. Returning false pauses the
                                // parse, which the loop below checks.
                                PullResultsParser handler = new PullResultsParser() {
                                    // Fetched lazily on the first session so a reply with no
                                    // sessions never opens the database.
                                    DBAdapter db = null;
                                    // Makes sure the reminders preference is cleared at most once
                                    // per pull, whichever kind of event triggers it first.
                                    boolean isRemindersCleared = false;
                                    @Override
                                    public boolean onNewSession(Long osid, Long closeId, ArrayList<DarioEventBase> events) {
                                        // Returning false on cancel stops saving further sessions;
                                        // the loop after parse then sees the flag and leaves pull.
                                        if (isSyncCanceled) return false;

                                        if (db == null) db = DBAdapter.getInstance(app);

                                        DarioUtils.log("New Session: OSID=" + osid + "; CLOSEID=" + closeId + "; " + events.size() + " events");
                                        DarioLogUtils.writeLogToFile(app, LOG_TAG + "New Session: OSID=" + osid + "; CLOSEID=" + closeId + "; " + events.size() + " events");

                                        Session session = null;
                                        ArrayList<DarioEventBase> resultEvents = new ArrayList<DarioEventBase>(events.size());
                                        // Reused for every batch; it is emptied into resultEvents
                                        // after each one so the next batch starts empty.
                                        ArrayList<DarioEventBase> job = new ArrayList<DarioEventBase>(15);

                                        // events are saved in batches of 15
                                        while (events.size() > 0) {
                                            // Takes up to 15 events from the front of the list;
                                            // e.g. 37 events give batches of 15, 15 and 7.
                                            for (int i = 0; i < 15; i++) {
                                                if (events.size() > 0) {
                                                    job.add(events.remove(0));
                                                } else {
                                                    break;
                                                }
                                            }

                                            try {
                                                // The pause before each batch and the yield after it
                                                // leave gaps in which other threads can take
                                                // db.dbLock.
                                                Thread.sleep(100);
                                            } catch (InterruptedException e1) {
                                                e1.printStackTrace();
                                            }

                                            // Holding dbLock keeps the outdated-event clearing,
                                            // session insert and event save of one batch from
                                            // interleaving with other database users that take the
                                            // same lock.
                                            synchronized (db.dbLock) {
                                                DarioUtils.log(">>> LOCK");
                                                SQLiteDatabase syncDb = db.getDBO();
                                                // The three writes below form one transaction:
                                                // endTransaction commits them only if
                                                // setTransactionSuccessful was reached, otherwise
                                                // all are rolled back.
                                                syncDb.beginTransaction();
                                                try {
                                                    // Returns the batch with outdated events removed,
                                                    // and may update tempStats; only the remaining
                                                    // events are saved and later counted.
                                                    job = db.clearOutdatedEvents(job, closeId, tempStats);
                                                    DarioUtils.log(job.size() + " events left");
                                                    DarioLogUtils.writeLogToFile(app, LOG_TAG + job.size() + " events left");
                                                    // The third argument is true only for the last batch
                                                    // of a non-initial pull; e.g. with 37 events only
                                                    // the batch of 7, after which the list is empty,
                                                    // passes true, and an initial pull always passes
                                                    // false.
                                                    session = db.addSession(osid, closeId, isInitialPull || events.size() > 0 ? false : true);
                                                    db.saveEvents(session, job);
                                                    // Reached only if all three calls above returned
                                                    // normally; an exception skips it so the batch is
                                                    // rolled back and the exception propagates out of
                                                    // the parse.
                                                    syncDb.setTransactionSuccessful();
                                                } finally {
                                                    // The transaction is ended and the database object
                                                    // closed even on failure, so the lock is never
                                                    // released with a transaction left open.
                                                    syncDb.endTransaction();
                                                    db.closeDBO();
                                                }
                                                DarioUtils.log("<<< UNLOCK");
                                            }

                                            Thread.yield();
                                            // Moves the saved batch into resultEvents, which
                                            // afterwards holds every event that survived clearing,
                                            // in order, for the counting loop below.
                                            while (job.size() > 0) {
                                                resultEvents.add(job.remove(0));

                                            }
                                        }

                                        // Sorts the saved events into counters: static-data
                                        // changes by property id, sugar profiles clear the
                                        // reminders flag, deletions cancel repeated reminders, and
                                        // all else counts as a measurement.
                                        for (DarioEventBase item : resultEvents) {
                                            if (item instanceof DarioEventStaticDataChange) {
                                                tempStats.staticDataChangeEvents.add(((DarioEventStaticDataChange) item).getPropertyID());

                                                // An "armd" static-data change clears the
                                                // reminders-set preference the first time it is seen
                                                // in this pull.
                                                if (!isRemindersCleared &&
                                                    ((DarioEventStaticDataChange) item).getPropertyID().equals("armd")) {

                                                    PreferencesUtils.setSharedPreference(app,
                                                    "SugarProfilesRemindersWasSet", null);
                                                    isRemindersCleared = true;
                                                }
                                            } else if (item instanceof DarioEventSugarProfile && !isRemindersCleared) {
                                                // This branch is taken only while the flag is still
                                                // unset; a sugar-profile event seen after it is set
                                                // goes to the last branch and is counted as a
                                                // measurement.
                                                tempStats.eventsAmount++;

                                                PreferencesUtils.setSharedPreference(app,
                                                "SugarProfilesRemindersWasSet", null);
                                                isRemindersCleared = true;
                                            } else if (item instanceof DarioEventDelete) {
                                                // cancel repeated reminders
                                                ReminderUtils.cancelRepeatedReminder(app, ReminderUtils.getReminderId((DarioEventDelete)item));
                                            } else {
                                                // Measurements are counted here and their date and
                                                // id recorded; onParseComplete later adds this count
                                                // to eventsAmount.
                                                tempStats.measurementEventsAmount++;
                                                tempStats.measurementEventDatesAndIds.add(new ShortEventsData(item.getDts(), item.getEid(), null));
                                            }
                                        }
                                        // Session holds the last batch's session, so the id passed
                                        // is that of the session saved last; with no events it
                                        // stays null and the call is skipped.
                                        if (session != null) tempStats.setDisToMeasurments(session.getId());
                                        try {
                                            DarioUtils.log("sleep 50ms...");
                                            Thread.sleep(50);
                                        } catch (InterruptedException e1) {
                                            e1.printStackTrace();
                                        }

                                        return true;
                                    }

                                    @Override
                                    public void onParseComplete() {
                                        // Runs once at the end of the parse; e.g. 2 static changes
                                        // and 10 measurements add 12 to whatever eventsAmount
                                        // already held.
                                        tempStats.eventsAmount += tempStats.staticDataChangeEvents.size() + tempStats.measurementEventsAmount;
                                    }
                                };

                                // The third argument asks the parser to resume a parse that the
                                // handler paused; calling parse again while the handler reports it
                                // is inside the JSON continues from where it stopped.
                                parser.parse(br, handler, true);
                                while (handler.isInJson()) {
                                    // Leaving here skips the stats update below, so events already
                                    // saved stay in the database but stats keep their old values.
                                    if (isSyncCanceled) return;
                                    parser.parse(br, handler, true);
                                }

                                if (!isSyncCanceled) {
                                    setSyncProgress(progressValue + 1);
                                    // Stats become a fresh copy of tempStats, so the handler's
                                    // object is not shared with later pulls.
                                    stats = new EventLogSyncStats(tempStats);
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                                // Read errors on the reply body are rethrown so the caller sees a
                                // failed pull; the finally below still closes the readers.
                                throw e;
                            } catch (SQLException e) {
                                // SQL and parse errors are only printed, so pull returns normally
                                // with stats not updated and whatever was saved before the error
                                // kept.
                                e.printStackTrace();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    if (isr != null) isr.close();
                                    if (br != null) br.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        // Placeholder kept in the message if the error body cannot be read; any
                        // failure reading it is printed and ignored.
                        String responseBody = "<empty body>";
                        try {
                            responseBody = http.readFromPostResponse(urlc, true).toString();
                        } catch (Throwable e1) {
                            e1.printStackTrace();
                        }
                        DarioLogUtils.writeLogToFile(app, LOG_TAG + "PULL response error: [" + responseCode + "] " + responseMessage + " - " + responseBody);
                        // Any non-200 reply ends the pull with this exception after logging code,
                        // message and body.
                        throw new PullFailureException("PULL response error: ["+responseCode+"] "+responseMessage+" - "+responseBody);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Runs on every exit path, including the early return on cancel inside the parse loop.
            urlc.disconnect();
        }
    }


    // ------ SESSION & PUSH & COMMIT SECTION ------

    /**
     * pushes data collected in the session to DarioService
     *
     * @param session
     *            the session whose events are pushed
     * @return true if the push was successful or there is no session,
     * 			false if the session has no events or the sync was canceled.
     * @throws IOException
     * @throws LoginFailedException
     * @throws PushFailureException
     * @throws CertificateException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws KeyManagementException
     */
    public boolean push(Session session) throws IOException, LoginFailedException, PushFailureException, KeyManagementException, CertificateException, KeyStoreException, NoSuchAlgorithmException {
        // Sends the events stored under the session's local id to the push endpoint together with
        // its server osid. Returns true on a 200 reply or on a 500 whose error code is 2, and
        // false on cancellation at any check or when the session has no events. Other replies
        // throw PushFailureException; progress rises by one before sending and one after an
        // accepted reply.
        if (isSyncCanceled) return false;

        DarioUtils.log("PUSHING session with id: " + session.getId() + "Osid: " + session.getOsid() + "CloseId: " + session.getCloseId());
        DarioLogUtils.writeLogToFile(app, LOG_TAG + "PUSH...");
        setSyncState(EventLogSyncState.PUSHING_COLLECT);

        DBAdapter db = DBAdapter.getInstance(app);
        // A missing database instance counts as a failed push, so synchronize does not commit.
        if (db == null) return false;

        if (!isSyncCanceled) {
            if (session != null) {
                if (!isSyncCanceled) {
                    // Only the session id filter is set, so this reads all events stored under
                    // that session.
                    ArrayList<DarioEventBase> events = db.getEvents(null, null, null, session.getId(), null, null);
                    String pushString;
                    // With no events no connection is opened and false is returned, so synchronize
                    // skips the commit and the second pull.
                    if (events.size() > 0) {
                        HttpURLConnection urlc = http.getEventLogUrlConnection("POST", PUSH_PATH);
                        try {
                            if (!isSyncCanceled) {
                                // The payload is built from the server osid and the events; it is
                                // also kept for logging and the exception message on failure.
                                pushString = JsonInDbConverter.getPushDataJson(session.getOsid(), events).toString();
                                Log.d(LOG_TAG, "data = " + pushString);
                                if (!isSyncCanceled) {
                                    // First push progress step, raised before the request is
                                    // written.
                                    setSyncProgress(progressValue + 1);
                                    setSyncState(EventLogSyncState.PUSHING_SEND);
                                    http.writeToPostRequest(urlc, pushString);

                                    if (!isSyncCanceled) {
                                        int responseCode = urlc.getResponseCode();
                                        String responseMessage = urlc.getResponseMessage();
                                        // A 200 reply needs no body; the push counts as done if
                                        // the sync was not cancelled meanwhile.
                                        if (responseCode == 200) {
                                            if (!isSyncCanceled) {
                                                setSyncProgress(progressValue + 1);
                                            } else {
                                                return false;
                                            }
                                        } else {
                                            // The error body is parsed as JSON so the error code
                                            // can be checked; on failure responseJSON stays null
                                            // and the reply is treated as a failure.
                                            String responseBody = "<empty body>";
                                            JsonObject responseJSON = null;
                                            try {
                                                responseJSON = http.readFromPostResponse(urlc, true);
                                                responseBody = responseJSON.toString();
                                            } catch (Throwable e1) {
                                                e1.printStackTrace();
                                            }
                                            // a 500 response with error code 2 is still committed
                                            if (!(responseCode == 500  && urlc != null &&
                                                responseJSON != null && responseJSON.get("error") != null &&
                                                responseJSON.get("error").getAsJsonObject() != null &&
                                                responseJSON.get("error").getAsJsonObject().get("code") != null &&
                                                responseJSON.get("error").getAsJsonObject().get("code").getAsInt() == 2)) {
                                                // Every non-200 reply except a 500 carrying error
                                                // code 2 reaches here; it is logged with the data
                                                // sent and thrown.
                                                DarioUtils.logE("PUSH response error: ["+responseCode+"] "+responseMessage);
                                                DarioLogUtils.writeLogToFile(app, LOG_TAG + "PUSH response error: ["+responseCode+"] "+responseMessage);
                                                DarioLogUtils.writeLogToFile(app, LOG_TAG + "PUSH response error: data sent: "+pushString);
                                                throw new PushFailureException("PUSH response error: ["+responseCode+"] "+responseMessage+" - "+responseBody+" Data send: "+pushString);
                                            } else {
                                                if (!isSyncCanceled) {
                                                    // A 500 with error code 2 gets the same progress
                                                    // step as a 200 and push returns true, so the
                                                    // session is then committed.
                                                    DarioUtils.log("got 500 & code 2, commiting");
                                                    setSyncProgress(progressValue + 1);
                                                } else {
                                                    return false;
                                                }
                                            }
                                        }
                                    } else {
                                        return false;
                                    }
                                } else {
                                    return false;
                                }
                            } else {
                                return false;
                            }
                        } finally {
                            urlc.disconnect();
                        }
                    } else {
                        // Empty sessions return false here; only a null session falls through to
                        // return true.
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                DarioUtils.log("no openned or uncommited sessions were created yet");
                DarioLogUtils.writeLogToFile(app, LOG_TAG + "no openned or uncommited sessions were created yet");
            }
        } else {
            return false;
        }

        // Reached after an accepted push, or when the session was null.
        return true;
    }

    /**
     * commits the session: the osid returned by the server is set on {@code session}
     * and, if {@code prevSession} is given, as its next id
     *
     * @param prevSession
     * @param session
     * @throws IOException
     * @throws LoginFailedException
     * @throws CommitFailureException
     * @throws CertificateException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws KeyManagementException
     */
    public void commit(Session prevSession, Session session) throws IOException, LoginFailedException, CommitFailureException, KeyManagementException, CertificateException, KeyStoreException, NoSuchAlgorithmException {
        // Asks the server to commit a session and stores the osid it returns: the second session
        // gets it as its osid and the first, if given, as its next id, and both are written back.
        // The request path ends with the first session's osid, or just a slash if it has none. A
        // non-200 reply throws CommitFailureException.
        if (isSyncCanceled) return;

        DarioUtils.log("COMMIT...");
        DarioLogUtils.writeLogToFile(app, LOG_TAG + "COMMIT...");
        setSyncState(EventLogSyncState.COMMITTING);

        // Without a database instance the commit is skipped silently and synchronize goes on as if
        // it had run.
        DBAdapter db = DBAdapter.getInstance(app);
        if (db == null) return;

        if (!isSyncCanceled) {
            // E.g. a first session with osid 42 gives the path "/log/session/42"; a null first
            // session, or one without an osid, gives "/log/session/".
            HttpURLConnection urlc = http.getEventLogUrlConnection("POST", COMMIT_PATH +
                ((prevSession == null || prevSession.getOsid() == null) ? "/" : String.format("/%d", prevSession.getOsid())));
            try {
                if (!isSyncCanceled) {
                    // The request body is built from app data by JsonInDbConverter, not from
                    // either session passed in.
                    String commitDataJSON = JsonInDbConverter.getCommitDataJson(app).toString();
                    if (!isSyncCanceled) {
                        http.writeToPostRequest(urlc, commitDataJSON);
                        if (!isSyncCanceled) {

                            int responseCode = urlc.getResponseCode();
                            String responseMessage = urlc.getResponseMessage();

                            if (responseCode == 200) {
                                if (!isSyncCanceled) {
                                    // Only a 200 reply is read as session data; a cancel just
                                    // before this point leaves both sessions unchanged.
                                    JsonObject commitedSessionData = http.readFromPostResponse(urlc, false);

                                    Session[] toWrite;
                                    toWrite = new Session[1];

                                    toWrite[0] = session;
                                    // The reply must hold an "osid" primitive; if it is missing
                                    // the call throws and the commit fails through synchronize's
                                    // catch.
                                    Long osid = commitedSessionData.getAsJsonPrimitive("osid").getAsLong();
                                    session.setOsid(osid);
                                    if (prevSession != null) {
                                        // Linking the first session to the new osid is what writes
                                        // both sessions back in a single updateSessions call.
                                        prevSession.setNextId(osid);
                                        toWrite = new Session[] { session, prevSession };
                                    }

                                    // A failed write is only logged; the osid is already set on
                                    // the objects in memory and progress still rises.
                                    if (!db.updateSessions(toWrite)) {
                                        DarioUtils.logE("Falied to write sessions");
                                    }

                                    setSyncProgress(progressValue + 1);
                                }
                            } else {
                                String responseBody = "<empty body>";
                                try {
                                    responseBody = http.readFromPostResponse(urlc, true).toString();
                                } catch (Throwable e1) {
                                    e1.printStackTrace();
                                }
                                DarioLogUtils.writeLogToFile(app, LOG_TAG + "PUSH response error: ["+responseCode+"] "+responseMessage+" - "+responseBody);
                                // The reply body is read for the log and the exception; reading
                                // errors are printed and the placeholder kept.
                                throw new CommitFailureException("PUSH response error: ["+responseCode+"] "+responseMessage+" - "+responseBody);
                            }
                        }
                    }
                }
            } finally {
                // The connection is released whether the commit succeeded, threw or was cancelled.
                urlc.disconnect();
            }
        }
    }

    // ------ SYNC SCENARIO SECTION ------
    private synchronized void setSyncState(EventLogSyncState state) {
        // Synchronized with getSyncState so readers on other threads never see a stale state.
        this.state = state;

        // The state goes out twice: as a system broadcast for components listening for the action,
        // and as an in-app notification naming this synchronizer.
        Intent broadcast = new Intent(BROADCAST_SYNC_STATUS_CHANGE);
        broadcast.putExtra(EXTRA_STATE, this.state.toString());
        app.sendBroadcast(broadcast);

        Dario.getNotificationManager().broadcast(new DarioNotificationSyncStateChanged(this));
    }

    public synchronized EventLogSyncState getSyncState() {
        return this.state;
    }

    /**
     * Both setters and getters here share this object's lock, so a value and its broadcast are
     * published together.
     */
    private synchronized void setSyncProgress(int progress) {
        this.progressValue = progress;

        Intent broadcast = new Intent(BROADCAST_SYNC_PROGRESS_UPDATE);
        // The extra carries the raw step number, -1 included; getProgress gives the fraction
        // instead.
        broadcast.putExtra(EXTRA_PROGRESS, this.progressValue);
        app.sendBroadcast(broadcast);

        Dario.getNotificationManager().broadcast(new DarioNotificationSyncProgressChanged(this));
    }

    public synchronized Integer getProgressValue() {
        return this.progressValue;
    }

    public synchronized float getProgress() {
        // Negative values, such as the -1 idle marker, report 0; e.g. progress 3 gives 3 / 8 =
        // 0.375 and 8 gives 1.0.
        return (this.progressValue >= 0 ? this.progressValue / (float)SYNC_PROGRESS_MAX_VALUE : 0);
    }

    public String getPullingDateStartFrom() {
        Date currentDate = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(currentDate);
        // Goes back three calendar months from now, the calendar handling month lengths and year
        // changes.
        c.add(Calendar.MONTH, -NUMBER_OF_MONTHS_TO_GO_BACK_FOR_START_PULLING);

        // Returned as whole seconds in decimal text; e.g. a time of 1234567 ms becomes "1234".
        return (c.getTimeInMillis()/1000)+"";
    }

    /**
     * Pulls only static-data-change events, then requires that such events exist locally before
     * initializing the first session from the registration response. Returns true when done and
     * false only if no database instance is available; every failure clears the first-sync-success
     * flag and is rethrown. Progress goes 0, 1, 2 during the pull, then 4, and is always reset to
     * -1 with state IDLE at the end.
     */
    public Boolean initialPull(RegistrationResponse response) throws SQLException, PullFailureException, IOException, ParseException, NoCurrentSessionException, KeyManagementException, LoginFailedException, CertificateException, KeyStoreException, NoSuchAlgorithmException  {
        // Clearing the flag here is what lets pull run; this method does not check whether another
        // sync is active.
        isSyncCanceled = false;
        // Only the last-success time survives into the new stats object.
        stats = new EventLogSyncStats(stats.lastSuccessSyncTimeMillis); // clearing all but the time of the last success sync
        setSyncState(EventLogSyncState.PULLING_INITIAL);
        setSyncProgress(0);

        // The filter holds just the event type, and pull is told this is the initial pull, so no
        // order_by is added and sessions are saved with the third addSession argument false.
        PullEventsFilter pullFilter = new PullEventsFilter().putFilter("eventType", PullEventsFilter.getEventTypeFilterValue(DarioEventType.STATIC_DATA_CHANGE));
        try {
            pull(pullFilter, true);

            DBAdapter db = DBAdapter.getInstance(app);
            if (db == null) return false;

            ArrayList<DarioEventBase> staticDataChangeEvents = db.getEventsByType(DarioEventType.STATIC_DATA_CHANGE);
            // Success depends on what is stored locally after the pull, not on what this pull
            // returned.
            if (staticDataChangeEvents != null && staticDataChangeEvents.size() > 0) {
                // A false result is turned into NoCurrentSessionException, which the catch below
                // handles like any other failure.
                if (!db.initializeFirstSession(response)) {
                    DarioLogUtils.writeLogToFile(app, LOG_TAG + "The session failed to initialize during the initial pull!");
                    throw new NoCurrentSessionException("The session failed to initialize during the initial pull!");
                } else {

                    // Reached only when static data exists and the first session was initialized;
                    // the catch sets it back to false on any later exception.
                    app.getPreferences().setFirstSyncSuccess(true);
                }
                // Jumps to the initial-pull maximum, e.g. from 2 after the pull straight to 4.
                setSyncProgress(INIT_SYNC_PROGRESS_MAX_VALUE);
            } else {
                DarioLogUtils.writeLogToFile(app, LOG_TAG + "Failed to process initial pull:" + (staticDataChangeEvents == null || staticDataChangeEvents.size() <= 0 ? "not fetched" : "fetched"));
                // The message always reads "not fetched" here, since this branch runs only when no
                // static-data events were found.
                throw new InitialPullFailureException("Failed to process initial pull:" + (staticDataChangeEvents == null || staticDataChangeEvents.size() <= 0 ? "not fetched" : "fetched"));
            }
        } catch (Exception e) {
            // Covers every failure in the block, including those from pull, so a failed run never
            // leaves the first-sync-success flag set.
            app.getPreferences().setFirstSyncSuccess(false);
            throw e;
        } finally {
            // Progress and state are reset even on success, so a finished initial pull also looks
            // idle to observers.
            setSyncProgress(SYNC_PROGRESS_INITIAL_VALUE);
            setSyncState(EventLogSyncState.IDLE);
        }
        return true;
    }

    /**
     * Copies the "sglu" and "flga" static-data events, when present, into the preferences'
     * last-login values; other keys are ignored.
     */
    private void fromMapToPrefs(HashMap<String, DarioEventStaticDataChange> allStatic, DarioPreferences pref) {
        if (allStatic.containsKey("sglu"))
            pref.setBloodGlucoseUnitsFromLastLogin(allStatic.get("sglu"));
        if (allStatic.containsKey("flga"))
            pref.setHypoalertLevelFromLastLogin(allStatic.get("flga"));
    }

    /**
     * Runs initialPull through DarioHttpRequest, which receives the handler; any exception from
     * initialPull leaves doHttpRequest for that class to handle.
     */
    public void initialPullAsync(final RegistrationResponse registrationResponse,
                                 final DarioHandler handler) {
        // The extras bundle passed to doHttpRequest is not used here.
        new DarioHttpRequest(handler, null) {
            @Override
            protected void doHttpRequest(Bundle extras) throws Exception {
                initialPull(registrationResponse);
            }
        }.start();
    }

    /**
     * True whenever state is IDLE, which includes the time before any sync has started.
     */
    public synchronized boolean isSyncFinished () {
        return this.state == EventLogSyncState.IDLE;
    }

    /**
     * Runs one full sync on the calling thread: announce, pull, push and commit of the current
     * session, a second pull, then locale and preference updates from static data. Login failures
     * are broadcast and swallowed, other errors wrapped in SynchronizationException; an
     * already-running sync throws SyncAlreadyStartedException. Every run that gets past the start
     * checks ends with progress -1, state IDLE and a finished notification carrying a copy of the
     * stats.
     */
    public void synchronize() throws SynchronizationException {
        /* Checking "will sync start" and setting the state of the system to the "start of synchronization" */
        synchronized (this) {
            // A second caller arriving while the will-start notification is out returns at once;
            // the flag is cleared right after the broadcast.
            if (willStartSync) return;
            else willStartSync = true;
        }
        // Broadcast outside the lock so observers can run and cancel the notification without
        // blocking other callers.
        DarioNotificationSyncWillStart notification = new DarioNotificationSyncWillStart(this);
        Dario.getNotificationManager().broadcast(notification);
        synchronized (this) {
            willStartSync = false;
            // A cancelled notification, or the guard above, ends the call before the try block, so
            // no finished notification is sent and state stays as it was.
            if (notification.isCancelled()) return;

            // Checking and setting the state under one lock means only one caller at a time can
            // move from IDLE to SYNCING.
            if (state != EventLogSyncState.IDLE) {
                DarioLogUtils.writeLogToFile(app, LOG_TAG + "The synchronization is already started, current state: "+state.toString());
                throw new SyncAlreadyStartedException("The synchronization is already started, current state: "+state.toString());
            }
            isSyncCanceled = false;
            setSyncState(EventLogSyncState.SYNCING);
        }

        // Resets the counters for this run while keeping the last-success time from the previous
        // one.
        stats = new EventLogSyncStats(stats.lastSuccessSyncTimeMillis); // clearing all but the time of the last success sync
        setSyncProgress(0);

        try {
            if (!isSyncCanceled) {
                DBAdapter db = DBAdapter.getInstance(app);
                // This return is inside the try, so the finally still resets progress and state
                // and sends the finished notification.
                if (db == null) return;

                // pull events after the last committed session, or since the start date if there is none
                Session previouslyCommitedSession = db.getLastCommitedSession();
                PullEventsFilter pullFilter = null;
                // With a committed session the pull asks for events after its osid; otherwise for
                // events after the date three months back.
                if (previouslyCommitedSession != null) {
                    pullFilter = new PullEventsFilter().putFilter("afterSession", previouslyCommitedSession.getOsid());
                } else {
                    pullFilter = new PullEventsFilter().putFilter("afterDate", getPullingDateStartFrom());
                }

                if (pullFilter == null) {
                    pullFilter = new PullEventsFilter();
                }
                // Stays null when there is nothing to push, which the second pull and the final
                // block both handle.
                Session currentSession = null;
                if (!isSyncCanceled) {
                    /** Pulling events from the DarioService to this device */
                    pull(pullFilter, false);
                    if (!isSyncCanceled) {
                        // Set only by a successful push; it decides whether the second pull runs.
                        boolean isCurrentSessionPushed = false;
                        // Session lookup, creation, push and commit all run while holding dbLock,
                        // so batch saves from other pulls cannot interleave with them.
                        synchronized (db.dbLock) { // create/get session
                            // The session returned with true is the one pushed or committed; the
                            // one returned with false is passed as the other session to commit.
                            currentSession = db.getCurrentSession(true);
                            Session prevSession = db.getCurrentSession(false);
                            // Nothing is sent when there is no session from the true lookup and
                            // the one from the false lookup is missing or holds no events.
                            if (currentSession == null && (prevSession == null || 0 == db.getSessionEventCount(prevSession.getId(), null))) {
                                DarioUtils.logI("no events in DB");
                            } else {
                                // A new session is created only when events exist but no session
                                // comes back from the true lookup; both lookups are then repeated
                                // so they see it.
                                if (currentSession == null) {
                                    db.newSession();
                                    currentSession = db.getCurrentSession(true);
                                    prevSession = db.getCurrentSession(false);
                                }
                                // A session without a server osid is committed first to get one
                                // and is not pushed in this run, so the second pull is skipped.
                                if (currentSession.getOsid() == null) {
                                    // With a null first session the commit path ends in "/" and
                                    // the returned osid is stored on currentSession.
                                    commit(null, currentSession);
                                } else {
                                    /* ----- PUSHING STAGE (POST:log/push) ----- */
                                    /** All previously saved events will be uploaded to DarioService*/
                                    isCurrentSessionPushed = push(currentSession);
                                    // Commit runs only if push returned true, i.e. events were
                                    // sent and accepted and the sync was not cancelled.
                                    if (isCurrentSessionPushed) {
                                        if (!isSyncCanceled) {
                                            // The current session is passed first, so the path
                                            // carries its osid, it gets the returned osid as next
                                            // id, and the session from the false lookup gets the
                                            // osid itself.
                                            commit(currentSession, prevSession);
                                        }
                                    }
                                }
                            }
                        }

                        // The second pull fetches what arrived while pushing; when a committed
                        // session exists it excludes the session just pushed by its osid.
                        if (isCurrentSessionPushed) {
                            if (!isSyncCanceled) {
                                if (previouslyCommitedSession != null) {
                                    // Both values are passed as strings here, unlike the first
                                    // pull, which passed the osid as is.
                                    pullFilter = new PullEventsFilter().putFilter("afterSession", previouslyCommitedSession.getOsid()+"").putFilter("except", currentSession.getOsid()+"");
                                } else {
                                    pullFilter = new PullEventsFilter().putFilter("afterDate", getPullingDateStartFrom());
                                }

                                // The cancel flag is checked again since push and commit may have
                                // taken a while.
                                if (!isSyncCanceled) pull(pullFilter, false);
                            }
                        }
                    }
                }

                if (!isSyncCanceled) {
                    LocalizationCheckUtils.checkLocaleUpdates();
                    // Read static data changes from DB and change locale if it's necessary
                    ArrayList<DarioEventBase> staticDataChangeEventsFromSvrr = db.getEventsByType(DarioEventType.STATIC_DATA_CHANGE);
                    // Keyed by property id, so if several stored events share an id only the last
                    // one read is kept.
                    HashMap<String, DarioEventStaticDataChange> allStaticDataChangeEvents = new HashMap<String, DarioEventStaticDataChange>();
                    for (DarioEventBase eItem : staticDataChangeEventsFromSvrr) {
                        allStaticDataChangeEvents.put(((DarioEventStaticDataChange) eItem).getPropertyID(), (DarioEventStaticDataChange) eItem);
                    }

                    // The locale is changed only when the stored "slng" or "srgn" value differs
                    // from the saved language or region.
                    if (!app.getPreferences().getUserLanguage().equals(allStaticDataChangeEvents.get("slng").getValue().toString()) ||
                            !app.getPreferences().getUserRegion().equals(allStaticDataChangeEvents.get("srgn").getValue().toString())) {
                        DarioUtils.log("2 synchronize changelocale");
                        app.getDarioResources().changeLocale(allStaticDataChangeEvents.get("slng").getValue().toString(), allStaticDataChangeEvents.get("srgn").getValue().toString());
                    }

                    // Applied after the locale step so the preference values reflect the same
                    // static data just read.
                    fromMapToPrefs(allStaticDataChangeEvents, app.getPreferences());

                    // Completion jumps to the maximum whatever the intermediate step count
                    // reached, e.g. from 7 to 8.
                    setSyncProgress(SYNC_PROGRESS_MAX_VALUE);

                    // Success and the last-success time are set only when no step was cancelled or
                    // threw; they reach preferences only through persist.
                    stats.isSuccessful = true;
                    stats.lastSuccessSyncTimeMillis = new Date().getTime();

                    if (currentSession != null) {
                        currentSession.getOsid();
                    }
                }
            }
        } catch (LoginFailedException e) {
            // A login failure is broadcast and not rethrown, so synchronizeAsync reports it to its
            // handler as a success.
            Dario.getNotificationManager().broadcast(new DarioNotificationSyncLoginFailed(this, e));

            DarioUtils.logE("error message on login while syncing "+ e.getMessage());
        } catch (Exception e) {
            // Every other exception, including pull, push and commit failures, is wrapped with its
            // message and cause.
            throw new SynchronizationException(e.getMessage(), e);
        } finally {
            // Runs on every path that entered the try, so progress returns to -1 and a new sync
            // can start.
            setSyncProgress(SYNC_PROGRESS_INITIAL_VALUE);
            setSyncState(EventLogSyncState.IDLE);

            // Observers receive a copy, so later changes to stats by a new run do not alter the
            // data they were handed.
            Dario.getNotificationManager().broadcast(new DarioNotificationSyncFinished(this, new EventLogSyncStats(stats)));
        }
    }

    /* ---
     * real sync
     * --- */
    public boolean synchronizeAsync(final DarioHandler handler) {
        // Starts synchronize on a background task unless one already exists. Returns true only
        // when a new task was started; the handler gets handleSuccess or handleError from the
        // background thread.
        boolean result = false;
        // The check is repeated inside the lock so two callers cannot both create a task.
        if (backgroundSync == null) {
            synchronized (this) {
                if (backgroundSync == null) {
                    backgroundSync = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected void onPreExecute() {
                            // onPreExecute runs on the thread that starts the task, before
                            // doInBackground, so the fitness fetch is started first.
                            if (FitnessAppSyncHelper.isRunKeeperSyncTurnedOn(EventLogSynchronizer.this.app.getApplicationContext())) {
                                FitnessAppSyncHelper.fetchAndSaveFitnessActivityItems();
                            }
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            // The background thread runs at minimum priority during the sync and
                            // gets its previous priority back afterwards.
                            int priority = Thread.currentThread().getPriority();
                            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                            try {
                                synchronize();
                                handler.handleSuccess();
                            } catch (SynchronizationException | SyncAlreadyStartedException e) {
                                handler.handleError(e);
                            }
                            // Only synchronize's two listed exception types are caught; anything
                            // else skips this restore and ends the task with an exception.
                            Thread.currentThread().setPriority(priority);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            synchronized (this) {
                                // Clearing the reference after completion is what lets the next
                                // synchronizeAsync call start a new task.
                                backgroundSync = null;
                            }
                        }
                    };
                    // The thread-pool executor lets this task run alongside other AsyncTasks
                    // instead of waiting in the serial queue.
                    backgroundSync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * cancels the running synchronization and delays the next call of the sync scenario manager.
     */
    public synchronized void cancelSync() {
        // Running steps see the flag at their next check and return early; this does not interrupt
        // a network call already in progress.
        isSyncCanceled = true;

        // Only a configured scenario manager is told to delay its next call.
        if (mScenarioManager != null) {
            mScenarioManager.delayNextCall();
        }
    }

    /**
     * Sets both times to the same moment, so the last sync and the last successful sync match
     * right after registration.
     */
    public void onRegistrationStatsInit() {
        stats.lastSyncTimeMillis = new Date().getTime();
        stats.lastSuccessSyncTimeMillis = stats.lastSyncTimeMillis;
    }

    /**
     * Writes the current stats to preferences; without this, stats changed by a sync are lost when
     * the object is recreated.
     */
    public void persist() {
        stats.persist(app.getPreferences());
    }
}
