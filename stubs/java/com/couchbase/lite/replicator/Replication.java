/*
 * Stand-in for Couchbase Lite 1.x's pull Replication (see com.couchbase.lite.Manager). It reads the
 * remote database's CouchDB changes feed (GET REMOTE/_changes?include_docs=true, from the checkpoint
 * of the last pull, through the filter when one is set; user and password of the URL sent as basic
 * authentication), stores each changed document as the remote has it and keeps the new checkpoint.
 * A one-shot pull stops when the feed is read; a continuous one reads it again every 30 seconds
 * until stopped. Listeners hear of each status change and of the progress.
 */
package com.couchbase.lite.replicator;

import android.util.Base64;
import android.util.Log;

import com.couchbase.lite.Database;
import com.couchbase.lite.ReplicatorAccess;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Replication {

    public enum ReplicationStatus {
        REPLICATION_STOPPED,
        REPLICATION_OFFLINE,
        REPLICATION_IDLE,
        REPLICATION_ACTIVE
    }

    public interface ChangeListener {
        void changed(ChangeEvent event);
    }

    public static class ChangeEvent {
        private final Replication source;
        private final ReplicationStateTransition transition;
        private final int changeCount;
        private final int completedChangeCount;
        private final Throwable error;

        ChangeEvent(Replication source, ReplicationStateTransition transition) {
            this.source = source;
            this.transition = transition;
            this.changeCount = source.changeCount;
            this.completedChangeCount = source.completedChangeCount;
            this.error = source.lastError;
        }

        public Replication getSource() {
            return source;
        }

        public ReplicationStateTransition getTransition() {
            return transition;
        }

        public int getChangeCount() {
            return changeCount;
        }

        public int getCompletedChangeCount() {
            return completedChangeCount;
        }

        public Throwable getError() {
            return error;
        }
    }

    private static final long CONTINUOUS_INTERVAL_MILLIS = 30000;

    private final Database database;
    private final URL remote;
    private final boolean pull;
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
    private volatile ReplicationStatus status = ReplicationStatus.REPLICATION_STOPPED;
    private volatile boolean continuous;
    private volatile String filter;
    private volatile Throwable lastError;
    private volatile int changeCount;
    private volatile int completedChangeCount;
    private Thread worker;

    public Replication(Database database, URL remote, boolean pull) {
        this.database = database;
        this.remote = remote;
        this.pull = pull;
    }

    public boolean isPull() {
        return pull;
    }

    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public ReplicationStatus getStatus() {
        return status;
    }

    public Throwable getLastError() {
        return lastError;
    }

    public boolean isRunning() {
        return status != ReplicationStatus.REPLICATION_STOPPED;
    }

    public synchronized void start() {
        if (isRunning()) {
            return;
        }
        lastError = null;
        setStatus(ReplicationStatus.REPLICATION_ACTIVE);
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                pullLoop();
            }
        }, "Replication");
        worker.start();
    }

    public synchronized void stop() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
        setStatus(ReplicationStatus.REPLICATION_STOPPED);
    }

    private synchronized boolean stillCurrent(Thread thread) {
        return worker == thread;
    }

    private void setStatus(ReplicationStatus next) {
        ReplicationStateTransition transition = new ReplicationStateTransition(status, next);
        status = next;
        notifyListeners(transition);
    }

    private void notifyListeners(ReplicationStateTransition transition) {
        ChangeEvent event = new ChangeEvent(this, transition);
        for (ChangeListener listener : listeners) {
            listener.changed(event);
        }
    }

    private void pullLoop() {
        Thread self = Thread.currentThread();
        while (stillCurrent(self)) {
            try {
                pullChanges(self);
            } catch (IOException | org.json.JSONException e) {
                lastError = e;
                ReplicatorAccess.log("Sync", Log.WARN, "pull from " + remote.getHost() + " failed: " + e);
            }
            synchronized (this) {
                if (!stillCurrent(self)) {
                    return;
                }
                if (!continuous || lastError != null) {
                    worker = null;
                    setStatus(ReplicationStatus.REPLICATION_STOPPED);
                    return;
                }
                setStatus(ReplicationStatus.REPLICATION_IDLE);
            }
            try {
                Thread.sleep(CONTINUOUS_INTERVAL_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (this) {
                if (!stillCurrent(self)) {
                    return;
                }
                setStatus(ReplicationStatus.REPLICATION_ACTIVE);
            }
        }
    }

    private void pullChanges(Thread self) throws IOException, org.json.JSONException {
        String checkpointKey = "checkpoint:" + remote.getProtocol() + "://" + remote.getHost() + ":" + remote.getPort() + remote.getPath();
        String since = ReplicatorAccess.getInfo(database, checkpointKey);
        StringBuilder query = new StringBuilder("?include_docs=true");
        if (since != null) {
            query.append("&since=").append(URLEncoder.encode(since, "UTF-8"));
        }
        if (filter != null) {
            query.append("&filter=").append(URLEncoder.encode(filter, "UTF-8"));
        }
        String path = remote.getPath().endsWith("/") ? remote.getPath() : remote.getPath() + "/";
        URL changesUrl = new URL(remote.getProtocol(), remote.getHost(), remote.getPort(), path + "_changes" + query);
        JSONObject feed = new JSONObject(get(changesUrl));
        JSONArray results = feed.getJSONArray("results");
        changeCount += results.length();
        for (int i = 0; i < results.length() && stillCurrent(self); i++) {
            JSONObject change = results.getJSONObject(i);
            JSONObject doc = change.optJSONObject("doc");
            boolean deleted = change.optBoolean("deleted") || doc == null || doc.optBoolean("_deleted");
            String revId = doc != null ? doc.getString("_rev")
                    : change.getJSONArray("changes").getJSONObject(0).getString("rev");
            ReplicatorAccess.storeRemote(database, change.getString("id"), revId, deleted ? null : doc);
            completedChangeCount++;
        }
        if (stillCurrent(self)) {
            ReplicatorAccess.setInfo(database, checkpointKey, String.valueOf(feed.get("last_seq")));
            notifyListeners(null);
        }
    }

    private String get(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestProperty("Accept", "application/json");
            if (remote.getUserInfo() != null) {
                String credentials = Base64.encodeToString(remote.getUserInfo().getBytes("UTF-8"), Base64.NO_WRAP);
                connection.setRequestProperty("Authorization", "Basic " + credentials);
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url.getPath());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
