package com.belnovel.mobile;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.belnovel.mobile.record.Record;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The session of the current user. The user is kept in the preferences, so a session outlives
 * the process. Records are submitted to the cloud one by one, in order, off the main thread.
 */
public class Session {

    private static final String KEY_HAS_USER = "session_has_user";
    private static final String KEY_TOKEN = "session_token";
    private static final String KEY_ORGANIZATION = "session_organization";
    private static final String KEY_USER_ID = "session_user_id";

    private static final Session INSTANCE = new Session();

    private final ExecutorService submitter = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private User user;
    private volatile SessionListener sessionListener;

    public static Session getInstance() {
        return INSTANCE;
    }

    public synchronized User getUser() {
        if (user == null && BelnovelMobile.getPreferences().getBoolean(KEY_HAS_USER, false)) {
            user = new User(BelnovelMobile.getPreferences().getString(KEY_TOKEN, null),
                    BelnovelMobile.getPreferences().getString(KEY_ORGANIZATION, null),
                    BelnovelMobile.getPreferences().getString(KEY_USER_ID, null));
        }
        return user;
    }

    public synchronized void startSessionWithUser(User user) {
        this.user = user;
        BelnovelMobile.getPreferences().edit()
                .putBoolean(KEY_HAS_USER, true)
                .putString(KEY_TOKEN, user.getToken())
                .putString(KEY_ORGANIZATION, user.getOrganizationID())
                .putString(KEY_USER_ID, user.getBelnovelUserID())
                .apply();
    }

    public void setSessionListener(SessionListener sessionListener) {
        this.sessionListener = sessionListener;
    }

    /**
     * POSTs each record as JSON to {apiUrl}records. The cloud answers with the record's id, which
     * is set on the record before the listener hears of it.
     */
    public void submitRecords(List<Record> records) {
        final User sessionUser = getUser();
        final String apiUrl = BelnovelMobile.getApiUrl();
        for (final Record record : new ArrayList<>(records)) {
            submitter.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        record.setRecordID(post(apiUrl + "records", toJson(record, sessionUser)));
                        notifyListener(record, null);
                    } catch (Exception e) {
                        notifyListener(record, new Error("Record not submitted: " + e.getMessage(), e));
                    }
                }
            });
        }
    }

    private String toJson(Record record, User sessionUser) {
        JsonObject json = gson.toJsonTree(record).getAsJsonObject();
        if (sessionUser != null) {
            json.addProperty("userID", sessionUser.getBelnovelUserID());
            json.addProperty("organizationID", sessionUser.getOrganizationID());
        }
        return json.toString();
    }

    private String post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            User sessionUser = getUser();
            if (sessionUser != null && sessionUser.getToken() != null) {
                connection.setRequestProperty("Authorization", "Bearer " + sessionUser.getToken());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new Exception("HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getString("recordID");
            }
        } finally {
            connection.disconnect();
        }
    }

    private void notifyListener(final Record record, final Error error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SessionListener listener = sessionListener;
                if (listener == null) {
                    return;
                }
                if (error == null) {
                    listener.didSubmitRecord(record);
                } else {
                    listener.didFailToSubmitRecord(record, error);
                }
            }
        });
    }
}
