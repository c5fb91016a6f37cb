/*
 * Wraps a native library behind a Java API that queues every native call onto a single worker
 * thread. Setters and updates are queued asynchronously, while version lookup and shutdown submit
 * work and wait up to one second for the result. Because the pool has one thread and a FIFO queue,
 * native calls run in the order they were queued; the constructor relies on this to set the
 * callback, then the config, then persistence. Public methods synchronize on the class object, so
 * calls from all instances are serialized, although each instance has its own pool. Failures on
 * the worker are caught and reported through the client callback when one is set.
 */
package com.lorvivel.ratatouille;

import com.lorvivel.ratatouille.channels.IRatatouilleChannelData;
import com.lorvivel.ratatouille.channels.RatatouilleChannelName;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Ratatouille {


    private RatatouilleConfig ratatouilleConfig;

    // callback for logging
    private RatatouilleClientCallback ratatouilleClientCallback;

    /**
     * Set to null by shutdown; the execute helpers create a new pool whenever it is null, so later
     * calls still work.
     */
    private ThreadPoolExecutor threadPoolExecutor;

    /**
     * Cached version string; null means it has not been fetched yet, or the last fetch failed.
     */
    private String mVersion;

    // Serializes executeCore across instances without taking the class lock.
    private static final Object EXECUTE_LOCK = new Object();

    // Loads the 'ratatouille' native library.
    static {
        // Load failures are only printed, so the class still loads and the native methods fail
        // only when they are called.
        try {
            System.loadLibrary("ratatouille");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Ratatouille(final RatatouilleClientCallback ratatouilleClientCallback, RatatouilleConfig config,
                       final RatatouillePersistence persistence) {

        // The pool is created first because every following step queues native work on it.
        synchronized (Ratatouille.class) {
            // init thread pool
            initThreadPool();

            // set client callback
            setClientCallback(ratatouilleClientCallback);


            // set config
            setConfig(config);

            // init (persistence)
            init(persistence);

            // By this point, getVersion() returns the cached value fetched in setConfig, or
            // fetches it now when no config was given.
            if (ratatouilleClientCallback != null) {
                ratatouilleClientCallback.logMessage("Ratatouille created [version: " + getVersion() + "]");
            }

        }
    }

    private void initThreadPool() {
        // One thread with a queue of 50: once 50 tasks are waiting behind a running one, execute
        // rejects new tasks, which the helpers catch.
        threadPoolExecutor = new ThreadPoolExecutor(
                1, 1, 3, TimeUnit.MINUTES,
                new ArrayBlockingQueue<Runnable>(50));
    }

    private void setClientCallback(final RatatouilleClientCallback ratatouilleClientCallback) {

        synchronized (Ratatouille.class) {
            this.ratatouilleClientCallback = ratatouilleClientCallback;

            // The Java field is set at once, while the native side receives the callback only when
            // the worker reaches this task.
            executeOnThreadPoolAsync(new Runnable() {
                @Override
                public void run() {
                    setClientCallbackCore(ratatouilleClientCallback);
                }
            });

        }
    }

    public void setConfig(final RatatouilleConfig ratatouilleConfig) {

        synchronized (Ratatouille.class) {
            this.ratatouilleConfig = ratatouilleConfig;

            // toJson() is called again on the worker, so the config is serialized both here and
            // when the task runs.
            if (ratatouilleConfig != null && ratatouilleConfig.toJson() != null) {
                executeOnThreadPoolAsync(new Runnable() {
                    @Override
                    public void run() {
                        setConfigCore(ratatouilleConfig.toJson().toString());
                    }
                });

                // force version retrieval
                mVersion = getVersion(true);
            }
        }

    }

    private void init(final RatatouillePersistence ratatouillePersistence) {
        synchronized (Ratatouille.class) {
            if (ratatouillePersistence != null && ratatouillePersistence.toJson() != null) {

                executeOnThreadPoolAsync(new Runnable() {
                    @Override
                    public void run() {
                        new StringBuilder("persistence : ").append(ratatouillePersistence.toJson().toString());
                        initCore(ratatouillePersistence.toJson().toString());
                    }
                });

            }
        }
    }

    /**
     * The listener is called on the worker thread with a null result, and only if the native
     * update returns without throwing.
     */
    public void updateChannelData(final RatatouilleChannelName channelName, final IRatatouilleChannelData channelData,
                                  final OnRatatouilleFinishedListener onRatatouilleFinishedListener) {
        synchronized (Ratatouille.class) {

            try {

                executeOnThreadPoolAsync(new Runnable() {
                    @Override
                    public void run() {
                        updateChannelDataCore(channelName.name(), channelData.toJson().toString());

                        if (onRatatouilleFinishedListener != null) {
                            onRatatouilleFinishedListener.onFinish(null);
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    private RatatouilleResult execute() {
        // Runs on the worker thread and takes a separate lock, so callers holding the class lock
        // while waiting on the worker do not block it.
        synchronized (EXECUTE_LOCK) {
            // Called only from the worker thread inside executeAsync.
            return executeCore();
        }
    }

    @SuppressWarnings("WeakerAccess")
    public String getVersion() {
        return getVersion(false);
    }

    private String getVersion(boolean force) {

        // With force false, a cached value avoids the one-second blocking wait; a failed fetch
        // leaves null, so the next call tries again.
        if (mVersion == null || force) {
            try {

                // executeOnThreadPoolSync catches its own errors and returns null, so a timeout
                // sets mVersion to null rather than reaching the catch below.
                mVersion = executeOnThreadPoolSync(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        return getVersionCore();
                    }
                });

            } catch (Exception e) {
                logException(e);
            }
        }

        return mVersion;
    }

    /**
     * May run on the worker thread, so the client callback must accept calls from a thread other
     * than the one that created this object.
     */
    private void logException(Exception e) {
        if (ratatouilleClientCallback != null) {
            StringWriter stringWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(stringWriter));
            ratatouilleClientCallback.logMessage("ERROR: " + stringWriter.toString());
        } else {
            e.printStackTrace();
        }
    }

    // shut down ratatouille - call this when Ratatouille is no longer needed.
    public void shutdown() {

        synchronized (Ratatouille.class) {
            try {
                // If the native shutdown takes more than a second, the wait times out and is
                // logged, and the pool is still shut down below.
                executeOnThreadPoolSync(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        shutdownCore();
                        return null;
                    }
                });
                // shutdown() does not interrupt work; tasks already queued still run before the
                // thread ends.
                threadPoolExecutor.shutdown();
                threadPoolExecutor = null;
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    private void executeOnThreadPoolAsync(final Runnable runnable) {

        synchronized (Ratatouille.class) {

            if (threadPoolExecutor == null) {
                initThreadPool();
            }

            try {

                // The wrapper keeps an exception from one task from reaching the executor and
                // reports it through logException.
                threadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            runnable.run();
                        } catch (Exception e) {
                            logException(e);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    private <T> T executeOnThreadPoolSync(final Callable<T> callable) {
        synchronized (Ratatouille.class) {

            if (threadPoolExecutor == null) {
                initThreadPool();
            }

            T result = null;
            try {
                // The class lock is held during the wait, so other callers block for up to one
                // second, e.g. a slow getVersionCore makes a concurrent setConfig wait until the
                // timeout.
                result = threadPoolExecutor.submit(callable).get(1, TimeUnit.SECONDS);
            } catch (Exception e) {
                logException(e);
            }

            return result;
        }
    }

    /**
     * The listener gets the native result, possibly null, on the worker thread after all earlier
     * queued tasks.
     */
    public void executeAsync(final OnRatatouilleFinishedListener onRatatouilleFinishedListener) {

        synchronized (Ratatouille.class) {
            executeOnThreadPoolAsync(new Runnable() {
                @Override
                public void run() {

                    RatatouilleResult ratatouilleResult = execute();

                    if (onRatatouilleFinishedListener != null) {
                        onRatatouilleFinishedListener.onFinish(ratatouilleResult);
                    }

                }
            });
        }
    }

    /**
     * native methods
     */

    private native void setClientCallbackCore(RatatouilleClientCallback ratatouilleClientCallback);

    private native void setConfigCore(String config);

    private native void initCore(String persistence);

    private native void updateChannelDataCore(String channelName, String channelData);

    private native RatatouilleResult executeCore();

    private native String getVersionCore();

    private native void shutdownCore();


}
