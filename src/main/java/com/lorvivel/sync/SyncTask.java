package com.lorvivel.sync;

import android.content.Context;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.Logger.Category;
import com.lorvivel.android.utils.Logger.Level;
import com.lorvivel.android.utils.Logger.Type;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.sdk.object.BaseResponseData;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Base for one sync job. run() sets running and calls sync. Each chunk success bumps chunkIndex
 * and calls sync again, until a subclass reports a result.
 */
public abstract class SyncTask implements ResponseListener, ResultErrorListener, Runnable {
    protected String apiBaseUrl;
    protected String baseUrl;
    public Context context;
    protected boolean force;
    protected int chunkIndex;
    protected Logger logger;
    public String logTag = "SyncTask";
    public JSONObject jsonPayload;
    protected SyncListener statusListener;
    protected UUID taskId;
    protected boolean running;
    public SyncSource source;

    public final boolean isForce() {
        return this.force;
    }

    public final boolean isRunning() {
        return this.running;
    }

    public final void markRunning() {
        this.running = true;
    }

    public SyncTask(Context context, boolean isForce, SyncSource source, SyncListener statusListener) {
        this.context = context;
        this.logger = Logger.getInstance(context);
        this.statusListener = statusListener;
        // Starts at 1 and rises by one per completed chunk.
        this.chunkIndex = 1;
        this.force = isForce;
        this.source = source;
        this.taskId = UUID.randomUUID();
        // URLs are read once here, so config changes after construction do not reach this task.
        this.baseUrl = ServerConfig.getRedirectUrl(context);
        this.apiBaseUrl = ServerConfig.getApiUrl(context);
    }

    protected SyncTask(Context context, SyncSource source, SyncListener statusListener) {
        this(context, false, source, statusListener);
    }

    protected abstract void sync();

    @Override
    public void run() {
        this.running = true;
        this.logger.log(Level.DEBUG, Category.SYNC_MANAGER, Type.SYNC, this.logTag, "run()", this.toString());
        this.sync();
    }

    /**
     * Never runs without an active session. A forced task skips the interval check.
     */
    public boolean shouldRun() {
        if (!BroadcastHelper.hasActiveSession(this.context)) {
            return false;
        }
        boolean shouldRun;
        if (this.force) {
            shouldRun = true;
        } else {
            // Time since the value stored under the type's name. For example, with a 300000 ms
            // interval and 200000 ms elapsed, this gives false.
            shouldRun = System.currentTimeMillis() - LorvivelPreferences.getInstance(this.context).getLongValue(this.getSyncType().name()) >= this.getIntervalMillis();
            Logger.log(this.context, Level.DEBUG, Category.SYNC_MANAGER, Type.SYNC, this.logTag, "shouldRun()", this.toString() + " should be run: " + shouldRun);
        }
        if (shouldRun) {
            return true;
        }
        return false;
    }

    public void onChunkCompleted() {
        this.logger.log(Level.INFO, Category.SYNC_MANAGER, Type.CALLBACK, this.logTag, "onChunkSyncCompleted()", this.toString() + " chunk: " + this.chunkIndex);
        // Incremented before sync, so the next chunk sees the new index.
        ++this.chunkIndex;
        this.sync();
    }

    @Override
    public void onSyncResult(SyncType type, boolean isSuccess) {
        // The listener is notified while running is still true.
        this.statusListener.onSyncResult(type, isSuccess);
        this.running = false;
    }

    @Override
    public void onSyncResultWithDetails(SyncType syncType, boolean isSuccess, String error, int code, boolean force) {
        this.statusListener.onSyncResultWithDetails(syncType, isSuccess, error, code, force);
        this.running = false;
        this.logger.log(Level.ERROR, Category.SYNC_MANAGER, Type.CALLBACK, this.logTag, "onSyncFailed()", this.toString() + " with error: " + error);
    }

    @Override
    public void onResultSuccess(BaseResponseData data, Object chunkStatusObject) {
        String toString = this.toString();
        if (chunkStatusObject != null) {
            toString += chunkStatusObject.toString();
        }
        this.logger.log(Level.INFO, Category.SYNC_MANAGER, Type.CALLBACK, this.logTag, " onResultSuccess()", toString);
        this.onChunkCompleted();
    }

    @Override
    public void onResultError(String message, Object chunkStatusObject) {
        this.logger.log(Level.ERROR, Category.NETWORK, Type.CALLBACK, this.logTag, "onResultError()", this.toString() + " with error: " + message);
        // Any chunk error ends the whole task as failed with code -1, and no further chunk is
        // sent.
        this.onSyncResultWithDetails(this.getSyncType(), false, message, -1, this.isForce());
    }

    public abstract SyncType getSyncType();

    /**
     * Whether this task may start while another task of its type still runs.
     */
    protected boolean canRunConcurrently() {
        return false;
    }

    protected abstract long getIntervalMillis();

    public final UUID getTaskId() {
        return this.taskId;
    }

    public final void setTaskId(UUID taskId) {
        this.taskId = taskId;
    }

    public final String getBaseUrl() {
        return this.baseUrl;
    }

    @Override
    public String toString() {
        return new StringBuffer().append(this.logTag).append(" : ").append(this.getSyncType()).append(" : ").append(this.taskId).append(" : ").append("Source: ").append(this.source).append(" : ").append("isForce: ").append(this.force).append(" : ").toString();
    }
}
