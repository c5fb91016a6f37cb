/*
 * Keeps the RunKeeper link: the access token in shared preferences, its upload to and download
 * from the Dario server, and the fetching of fitness activities into the in-memory cache held by
 * FitnessAppDataManager. The stored token is a JSON string with access_token and token_type, while
 * the server copy uses Token and Type, and loadTokenToServer and loadRunKeeperUser translate
 * between the two shapes. Fetches run on an AsyncTask that blocks on an executor for the HTTP
 * call, and a static flag admits one fetch at a time. The cache is then filtered by the chosen
 * sync interval and by calories events already logged, to find activities not yet entered.
 */
package com.cynevia.darioandroid.fragments.settings.fitness.sync;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.communication.DarioHttpApi;
import com.cynevia.darioandroid.communication.exception.NewEndPointException;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventBase;
import com.cynevia.darioandroid.database.event.DarioEventType;
import com.cynevia.darioandroid.database.event.EventPrototype.RunKeeperCaloriesEventPrototype;
import com.cynevia.darioandroid.fragments.entry.ExtendedItem;
import com.cynevia.darioandroid.fragments.entry.RunKeeperActivityType;
import com.cynevia.darioandroid.fragments.settings.fitness.sync.response.RunKeeperFitnessActivitiesResponse;
import com.cynevia.darioandroid.response.data.RunKeeperTokenResponse;
import com.cynevia.darioandroid.utils.PreferencesUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public final class FitnessAppSyncHelper {

    /**
     * Keys of the token object as the server holds it; loadTokenToServer writes them and
     * loadRunKeeperUser reads them back.
     */
    public static final String TOKEN_KEY = "Token";
    public static final String TYPE_KEY = "Type";
    /**
     * Keys of the token object as kept locally, serialised as JSON under the ACCESS_TOKEN_KEY
     * preference itself.
     */
    public static final String ACCESS_TOKEN_KEY = "access_token";
    public static final String TOKEN_TYPE_KEY = "token_type";
    /**
     * This preference holds an index into TIME_INTERVALS, not milliseconds.
     */
    public static final String FITNESS_SYNC_INTERVAL_KEY = "fitness_sync_interval";
    /**
     * Sync periods of 15, 30, 45, 60 and 120 minutes, picked by a stored index. Only indexes 0 to
     * 4 are valid; any other index throws ArrayIndexOutOfBoundsException in getSyncTimeInterval.
     */
    private static final long[] TIME_INTERVALS = new long[] {15*60*1000, 30*60*1000, 45*60*1000, 60*60*1000, 120*60*1000}; // in milliseconds
    private static final boolean SHOULD_START_SYNC_SERVICE = false;
    private static final String RUN_KEEPER_FITNESS_ACTIVITIES_PATH = "/fitnessActivities";

    private static final long MILLIS_IN_SECOND = 1000;
    private static final long MILLIS_IN_MINUTE = 60*MILLIS_IN_SECOND;

    /**
     * Set when a fetch starts and cleared in onPostExecute. Calls made while a fetch is in flight
     * are dropped, not queued. The flag is a single static shared by every caller.
     */
    private static boolean sIsRunKeeperFetching = false;

    /**
     * Stores the JSON token string and uploads it only when it differs from the stored value; null
     * becomes "", so clearing twice uploads once. A cleared token reaches loadTokenToServer as "",
     * which is not valid JSON, so that method falls into its catch and sends an empty community
     * token.
     */
    public static void setRunKeeperAccessToken(String accessToken, Context context) {
        if (accessToken == null) {
            accessToken = "";
        }
        if (accessToken.equals(getRunKeeperAccessToken(context)))
            return;
        PreferencesUtils.setSharedPreference(context, ACCESS_TOKEN_KEY, accessToken);
        loadTokenToServer(accessToken);
    }

    /**
     * Runs on the AsyncTask thread pool and turns {access_token, token_type} into {Token, Type},
     * sent as the runkeeper community token. Unparseable input sends an empty token instead. The
     * task returns false only on IOException, and no onPostExecute reads the result.
     */
    private static void loadTokenToServer(String result) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... args) {
                try {
                    try {
                        JSONObject jsonObject = new JSONObject(args[0]);
                        String token = jsonObject.getString(ACCESS_TOKEN_KEY);
                        String type = jsonObject.getString(TOKEN_TYPE_KEY);
                        JSONObject commuityTokenObject = new JSONObject();
                        commuityTokenObject.put(TOKEN_KEY, token);
                        commuityTokenObject.put(TYPE_KEY, type);
                        new DarioHttpApi(Dario.getInstance()).setCommunityToken(null, "runkeeper", commuityTokenObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        new DarioHttpApi(Dario.getInstance()).setCommunityToken(null, "runkeeper", "");
                    }
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
    }

    /**
     * Writes null to the preference without uploading, unlike setRunKeeperAccessToken, so the
     * server is not contacted.
     */
    public static void initRunKeeperAccessToken(Context context) {
        PreferencesUtils.setSharedPreference(context, ACCESS_TOKEN_KEY, null);
    }

    /**
     * Extracts the bare bearer token from the stored JSON. A missing or unparseable value yields
     * "", never null.
     */
    public static String getRunKeeperAccessTokenString(Context context) {
        String tokenString = getRunKeeperAccessToken(context);
        if (tokenString == null)
            return "";
        try {
            return new JSONObject(tokenString).getString(ACCESS_TOKEN_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getRunKeeperAccessToken(Context context) {
        return PreferencesUtils.getSharedPreferences(context, ACCESS_TOKEN_KEY);
    }

    /**
     * Sync counts as on only when a non-empty bare token can be extracted from the stored JSON.
     */
    public static boolean isRunKeeperSyncTurnedOn(Context context) {
        String tokenString = getRunKeeperAccessTokenString(context);
        return tokenString != null && !tokenString.equals("");
    }

    private static Intent getRunKeeperServiceIntent(Context context) {
        return new Intent(context, SyncRunKeeperAppService.class);
    }

    public interface FitnessAppsAvailabilityListener {
        void onAvailabilityStateChecked(boolean isAvailable);
    }

    /**
     * Reports true unconditionally, so FitnessAppDataManager always builds its RunKeeper manager.
     */
    public static boolean isRunKeeperAppAvailable() {
        return true;
    }

    /**
     * Replaces the shared cache, which also notifies every registered fetch listener; passing null
     * clears it.
     */
    public static void setFitnessActivityItems(List<RunKeeperFitnessActivitiesResponse.FitnessActivityItem> fitnessActivityItems) {
        FitnessAppDataManager.getInstance().setFitnessActivityItems(fitnessActivityItems);
    }

    /**
     * Builds a new client on each call, using HTTP/1.1, 60-second connect and read timeouts and at
     * most 10 pooled connections. The thread-safe connection manager lets one client serve several
     * threads. The caller owns the client and must shut its connection manager down, as the
     * releaseWhenDone path does.
     */
    public static HttpClient getRunKeeperHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
        params.setIntParameter(HttpConnectionParams.SO_TIMEOUT, 60000); // 60 seconds
        params.setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 60000); // 60 seconds
        params.setIntParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 10);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ClientConnectionManager mgr = new ThreadSafeClientConnManager(params, schemeRegistry);
        return new DefaultHttpClient(mgr, params);
    }

    /**
     * Runs the GET on the given executor and blocks the calling thread on get() until it finishes,
     * so it must not run on the main thread. Returns the parsed items, or null on any failure,
     * including interruption. A 401 also stops sync and clears the stored token.
     */
    public static List<RunKeeperFitnessActivitiesResponse.FitnessActivityItem> fetchRunKeeperFitnessFitnessActivities(
            ExecutorService executorService, final HttpClient httpClient, final String token) {
        try {
            return executorService.submit(new Callable<List<RunKeeperFitnessActivitiesResponse.FitnessActivityItem>>() {
                @Override
                public List<RunKeeperFitnessActivitiesResponse.FitnessActivityItem> call() {
                    try {
                        // The URL is the environment's fitness base URL plus /fitnessActivities,
                        // authorised by the bare token in a Bearer header.
                        HttpGet httpGet = new HttpGet(Dario.ENVIRONMENT.getFitnessUrl() + RUN_KEEPER_FITNESS_ACTIVITIES_PATH);
                        httpGet.addHeader("Authorization", "Bearer " + token);
                        httpGet.addHeader("Accept", "*/*");
                        // BasicResponseHandler returns the body as text and throws
                        // HttpResponseException for statuses of 300 and above, which the first
                        // catch below inspects.
                        String response = httpClient.execute(httpGet, new BasicResponseHandler());
                        // Dates in the JSON are parsed with the Date(String) constructor, and only
                        // the items field of the parsed response is returned.
                        return new GsonBuilder().registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                            @Override
                            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                                if (json == null)
                                    return null;
                                return new Date(json.getAsString());
                            }
                        }).create().fromJson(response, RunKeeperFitnessActivitiesResponse.class).items;
                    } catch (HttpResponseException e) {
                        // A 401 means the token was rejected, so sync is stopped and the stored
                        // token cleared.
                        if (e.getStatusCode() == 401) {
                            stopRunKeeperSync();

                            // new Handler() needs a Looper on this worker thread, so one is
                            // prepared here. loop() blocks until the posted runnable has cleared
                            // the token and quit the looper, after which call() returns null.
                            // Looper.prepare throws RuntimeException if this thread already has a
                            // Looper.
                            Looper.prepare();
                            final Looper looper = Looper.myLooper();
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    setRunKeeperAccessToken(null, Dario.getInstance().getBaseContext());
                                    looper.quit();
                                }
                            });
                            Looper.loop();
                        }
                        e.printStackTrace();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void addRunKeeperFitnessActivitiesFetchListener(RunKeeperSyncDataManager.RunKeeperFitnessActivitiesFetchListener listener) {
        FitnessAppDataManager.getInstance().addRunKeeperFitnessActivitiesFetchListener(listener);
    }

    public static void removeRunKeeperFitnessActivitiesFetchListener(RunKeeperSyncDataManager.RunKeeperFitnessActivitiesFetchListener listener) {
        FitnessAppDataManager.getInstance().removeRunKeeperFitnessActivitiesFetchListener(listener);
    }

    public static void clearRunKeeperFitnessActivitiesFetchListeners() {
        FitnessAppDataManager.getInstance().clearRunKeeperFitnessActivitiesFetchListeners();
    }

    /**
     * This public form leaves the executor and client with the caller, who may reuse them for
     * later fetches and must release them.
     */
    public static void fetchAndSaveFitnessActivityItems(ExecutorService executorService, final HttpClient httpClient, final String token) {
        fetchAndSaveFitnessActivityItems(executorService, httpClient, token, false);
    }

    /**
     * Fetches on an AsyncTask, then on the main thread clears the busy flag, releases the executor
     * and client when releaseWhenDone is set, and stores non-null results. A failed fetch yields
     * null and leaves the previous cache untouched, with no listener called.
     */
    private static void fetchAndSaveFitnessActivityItems(final ExecutorService executorService, final HttpClient httpClient, final String token, final boolean releaseWhenDone) {
        if (!sIsRunKeeperFetching) {
            sIsRunKeeperFetching = true;
            new AsyncTask<ExecutorService, Void, List<RunKeeperFitnessActivitiesResponse.FitnessActivityItem>>() {
                @Override
                protected List<RunKeeperFitnessActivitiesResponse.FitnessActivityItem> doInBackground(ExecutorService... params) {
                    return fetchRunKeeperFitnessFitnessActivities(params[0], httpClient, token);
                }

                @Override
                protected void onPostExecute(List<RunKeeperFitnessActivitiesResponse.FitnessActivityItem> fitnessActivityItems) {
                    // The flag is cleared first, so a later call can start even if storing the
                    // items below throws.
                    sIsRunKeeperFetching = false;
                    if (releaseWhenDone) {
                        executorService.shutdown();
                        httpClient.getConnectionManager().shutdown();
                    }
                    if (fitnessActivityItems != null) {
                        setFitnessActivityItems(fitnessActivityItems);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, executorService);
        }
    }

    /**
     * Checks the busy flag before building anything, so a rejected call creates no executor or
     * client that would need releasing.
     */
    public static void fetchAndSaveFitnessActivityItems() {
        if (!sIsRunKeeperFetching) {
            // Every call builds a new single-thread executor and a new HTTP client, both released
            // when the fetch ends, and reads the token as it stands at call time.
            fetchAndSaveFitnessActivityItems(Executors.newSingleThreadExecutor(), getRunKeeperHttpClient(), getRunKeeperAccessTokenString(Dario.getInstance().getBaseContext()), true);
        }
    }

    public static List<RunKeeperFitnessActivitiesResponse.FitnessActivityItem> getCachedFitnessActivityItems() {
        return FitnessAppDataManager.getInstance().getFitnessActivityItems();
    }

    /**
     * Keeps cached items whose end time (start plus duration in seconds) falls within the last
     * sync interval. Example: with index 0 (15 minutes) and now T, an item started at T-20 min
     * lasting 600 s ends at T-10 min, after T-15 min, so it is kept; an item ending at T-16 min is
     * dropped. Items with no start time are skipped. A null cache yields null and an empty cache
     * an empty list.
     */
    public static List<RunKeeperFitnessActivitiesResponse.FitnessActivityItem> getCachedFitnessActivityItemsFromSelectedPeriod() {
        List<RunKeeperFitnessActivitiesResponse.FitnessActivityItem> fitnessActivityItems = getCachedFitnessActivityItems();
        if (fitnessActivityItems == null) {
            return null;
        }
        List<RunKeeperFitnessActivitiesResponse.FitnessActivityItem> fitnessActivityItemsFromSelectedPeriod = new ArrayList<RunKeeperFitnessActivitiesResponse.FitnessActivityItem>();
        long currentTimeMillis = System.currentTimeMillis();
        for (RunKeeperFitnessActivitiesResponse.FitnessActivityItem item : fitnessActivityItems) {
            if (item != null && item.start_time != null) {
                float mills = item.start_time.getTime() + item.duration*MILLIS_IN_SECOND;
                if (mills > currentTimeMillis - getCurrentSyncTimeInterval()) {
                    fitnessActivityItemsFromSelectedPeriod.add(item);
                }
            }
        }
        return fitnessActivityItemsFromSelectedPeriod;
    }

    /**
     * Returns recent cached activities not yet recorded. An item is dropped when its
     * RunKeeperActivityType equals one rebuilt from a CALORIES_BURNT event of the same period, or
     * one in frequentlyUsedItems. Returns null when no DBAdapter is available or nothing is
     * cached, and areUnusedFitnessActivitiesAvailable treats null as none.
     */
    public static List<RunKeeperFitnessActivitiesResponse.FitnessActivityItem> getUnusedFitnessActivityItemsFromSelectedPeriod(Context context, Set<ExtendedItem> frequentlyUsedItems) {
        List<RunKeeperFitnessActivitiesResponse.FitnessActivityItem> fitnessActivityItemsFromSelectedPeriod = getCachedFitnessActivityItemsFromSelectedPeriod();
        Set<RunKeeperActivityType> unusedItems = new HashSet<RunKeeperActivityType>();
        if (frequentlyUsedItems == null) {
            frequentlyUsedItems = Collections.emptySet();
        }

        // A null context falls back to the application context.
        DBAdapter dbAdapter = DBAdapter.getInstance(context == null ? Dario.getInstance().getApplicationContext() : context);
        if (dbAdapter == null) {
            return null;
        }

        // Reads only CALORIES_BURNT events since now minus the current sync interval, the same
        // window used for the cached items.
        List<DarioEventBase> darioEvents = dbAdapter.getEventsByType(new DarioEventType[]{
                DarioEventType.CALORIES_BURNT
        }, System.currentTimeMillis() - getCurrentSyncTimeInterval());

        if (darioEvents != null) {
            for (DarioEventBase darioEvent : darioEvents) {
                JsonObject metadata = darioEvent.getMetadata();
                // Events whose metadata fails to parse as a RunKeeper calories event, or yields
                // null, are skipped, so one bad record cannot stop the scan.
                try {
                    RunKeeperCaloriesEventPrototype runKeeperEvent = RunKeeperCaloriesEventPrototype.fromMetadata(metadata);
                    if (runKeeperEvent != null) {
                        unusedItems.add(new RunKeeperActivityType(runKeeperEvent));
                    }
                }
                catch (Exception e) {
                    continue;
                }
            }
        }
        if (fitnessActivityItemsFromSelectedPeriod == null) {
            return null;
        }
        List<RunKeeperFitnessActivitiesResponse.FitnessActivityItem> ret = new ArrayList<RunKeeperFitnessActivitiesResponse.FitnessActivityItem>(fitnessActivityItemsFromSelectedPeriod.size());
        for (RunKeeperFitnessActivitiesResponse.FitnessActivityItem item : fitnessActivityItemsFromSelectedPeriod) {
            RunKeeperActivityType type = new RunKeeperActivityType(item);
            // Matching relies on RunKeeperActivityType equality, both against logged events and
            // against the frequently used items.
            if (!unusedItems.contains(type) && !frequentlyUsedItems.contains(type)) {
                ret.add(item);
            }
        }
        return ret;
    }

    public static boolean areUnusedFitnessActivitiesAvailable(Context context, Set<ExtendedItem> frequentlyUsedItems) {
        List<RunKeeperFitnessActivitiesResponse.FitnessActivityItem> fitnessActivityItems = getUnusedFitnessActivityItemsFromSelectedPeriod(context, frequentlyUsedItems);
        return fitnessActivityItems != null && !fitnessActivityItems.isEmpty();
    }

    /**
     * Runs the database and cache check off the main thread and calls the listener back on the
     * main thread with the result, so the listener must be non-null.
     */
    public static void checkUnusedFitnessActivitiesAvailableAsync(final Context context, final Set<ExtendedItem> frequentlyUsedItems, final FitnessAppsAvailabilityListener fitnessAppsAvailabilityListener) {
        new AsyncTask<Context, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Context... params) {
                return areUnusedFitnessActivitiesAvailable(params[0], frequentlyUsedItems);
            }

            @Override
            protected void onPostExecute(Boolean isAvailable) {
                fitnessAppsAvailabilityListener.onAvailabilityStateChecked(isAvailable);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
    }

    /**
     * Stores the index, not the milliseconds, and pushes the matching interval at once; the index
     * must be 0 to 4.
     */
    public static void setSyncTimeIntervalIndex(int index) {
        PreferencesUtils.setSharedPreference(Dario.getInstance().getBaseContext(), FITNESS_SYNC_INTERVAL_KEY, index);
        setSyncTimeIntervalInMillis(getSyncTimeInterval(index));
    }

    public static int getSyncTimeIntervalIndex() {
        return PreferencesUtils.getSharedPreferencesInt(Dario.getInstance().getBaseContext(), FITNESS_SYNC_INTERVAL_KEY);
    }

    /**
     * SyncRunKeeperAppService.timeInterval is a static field, so the new value applies
     * process-wide; it is set between the stop and start calls.
     */
    public static void setSyncTimeIntervalInMillis(long millis) {
        stopRunKeeperSync();
        SyncRunKeeperAppService.timeInterval = millis;
        startRunKeeperSync();
    }

    /**
     * Resets all RunKeeper state: the interval returns to index 0 (15 minutes), the token is
     * cleared and an empty token sent to the server, sync stops, listeners are dropped and the
     * cache is emptied. Listeners are cleared before the cache is set to null, so no listener is
     * called with null.
     */
    public static void clear() {
        setSyncTimeIntervalIndex(0);
        setRunKeeperAccessToken(null, Dario.getInstance().getBaseContext());
        stopRunKeeperSync();
        clearRunKeeperFitnessActivitiesFetchListeners();
        setFitnessActivityItems(null);
    }

    /**
     * Reapplies the stored interval, which itself stops and starts sync, then calls
     * startRunKeeperSync again.
     */
    public static void startSyncIfNecessary() {
        if (getRunKeeperAccessTokenString(Dario.getInstance().getBaseContext()) != null) {
            setSyncTimeIntervalInMillis(getSyncTimeInterval(getSyncTimeIntervalIndex()));
            startRunKeeperSync();
        }
    }

    /**
     * Example: index 3 gives 60*60*1000 = 3,600,000 ms.
     */
    public static long getSyncTimeInterval(int index) {
        return TIME_INTERVALS[index];
    }
    public static long getCurrentSyncTimeInterval() {
        return getSyncTimeInterval(getSyncTimeIntervalIndex());
    }

    public static void startRunKeeperSync() {
    }

    public static void stopRunKeeperSync() {
    }

    /**
     * Downloads the server's token, retrying once if the endpoint changed; any other failure, or a
     * second one, gives null and nothing changes. On success it converts {Token, Type} into the
     * local {access_token, token_type} shape. Only if that differs from the stored value does it
     * write it straight to preferences, bypassing setRunKeeperAccessToken so the token is not
     * uploaded back, and then start a fetch.
     */
    public static void loadRunKeeperUser() {
        new AsyncTask<Dario, Void, RunKeeperTokenResponse>() {
            @Override
            protected RunKeeperTokenResponse doInBackground(Dario... params) {
                try {
                    DarioHttpApi DarioHttpApi = new DarioHttpApi(params[0]);
                    try {
                        return DarioHttpApi.getRunKeeperTokenResponse(null);
                    } catch (NewEndPointException e) {
                        // retry once after the endpoint change
                        return DarioHttpApi.getRunKeeperTokenResponse(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(RunKeeperTokenResponse runKeeperTokenResponse) {
                if (runKeeperTokenResponse == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(runKeeperTokenResponse.result);
                    String token = jsonObject.getString(TOKEN_KEY);
                    String tokenType = jsonObject.getString(TYPE_KEY);
                    JSONObject resultJsonObject = new JSONObject();
                    resultJsonObject.put(ACCESS_TOKEN_KEY, token);
                    resultJsonObject.put(TOKEN_TYPE_KEY, tokenType);
                    String resultString = resultJsonObject.toString();
                    if (resultString.equals(getRunKeeperAccessToken(Dario.getInstance()))) {
                        return;
                    }
                    PreferencesUtils.setSharedPreference(Dario.getInstance(), ACCESS_TOKEN_KEY, resultString);
                    fetchAndSaveFitnessActivityItems();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Dario.getInstance());
    }
}
