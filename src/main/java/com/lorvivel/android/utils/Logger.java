/*
 * Writes app log records to LogsTable, filtered by level and by a preference flag. log and
 * logException build a LogEntry, which captures the time, process and thread. The entry then reads
 * the allowed level and the send flag from LorvivelPreferences, and only after that passes its
 * text to postLog. postLog queues a time-stamped insert on one background thread. One shared
 * Logger holds the application context, the preferences and that executor.
 */
package com.lorvivel.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lorvivel.sync.LogsTable;
import com.lorvivel.sync.LorvivelPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class Logger {
    private static final String LOG_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    SharedPreferences preferences;
    private static Logger instance;
    Context context;
    public ThreadPoolExecutor executor;
    public String logDirectory = "";

    private Logger(Context context) {
        // Keeping the application context lets the shared instance outlive any Activity that first
        // created it.
        this.context = context.getApplicationContext();
        logDirectory = context.getFilesDir().getAbsolutePath() + "/logs/";
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // One worker thread runs the inserts in submission order. At most 500 can wait, and the
        // empty handler drops, without any trace, every task submitted while the queue is full.
        executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue(500), new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {

            }
        });
    }

    /**
     * The first caller's context builds the instance; contexts passed on later calls are ignored.
     */
    public static Logger getInstance(Context context) {
        if (instance == null) {
            instance = new Logger(context);
        }
        return instance;
    }

    /**
     * Stores a time stamped log record under the given tag on the single logging thread.
     */
    public final void postLog(final String tag, final String message, final Category category) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                String logRecord = getTimeStamp() + ", " + message;
                LogsTable.getInstance();
                // A null category is stored as DEFAULT.
                LogsTable.addLog(context, category != null ? category : Category.DEFAULT, tag, logRecord);
            }
        });

    }

    public final synchronized void log(Level level, Category category, Type type, String className, String methodName, String message) {
        LogEntry logEntry = new LogEntry();
        logEntry.level = level;
        logEntry.category = category;
        logEntry.type = type;
        logEntry.className = className;
        logEntry.methodName = methodName;
        logEntry.message = message;
        logEntry.write(context);

    }

    public static synchronized void log(Context context, Level level, Category category, Type type, String className, String methodName, String message) {
        LogEntry logEntry = new LogEntry();
        logEntry.level = level;
        logEntry.category = category;
        logEntry.type = type;
        logEntry.className = className;
        logEntry.methodName = methodName;
        logEntry.message = message;
        logEntry.write(context.getApplicationContext());
    }

    public final void logException(Level level, Category category, String className, String methodName, Throwable e) {
        logException(context, level, category, className, methodName, e);
    }

    /**
     * Builds the message from e.toString() followed by each stack frame, prefixed with a tab and
     * "at" and with no line breaks between frames, then logs it with type EXCEPTION.
     */
    public static synchronized void logException(Context context, Level level, Category category, String className, String methodName, Throwable e) {
        StringBuilder message = new StringBuilder();
        message.append(e.toString());
        for (StackTraceElement stackTraceElement : e.getStackTrace()) {
            message
                    .append("\tat ")
                    .append(stackTraceElement);
        }

        log(context, level, category, Type.EXCEPTION, className, methodName, message.toString());
    }

    static final class LogEntry {

        Level level = Level.VERBOSE;
        Category category = Category.DEFAULT;
        Type type = Type.DEFAULT;
        String className;
        String methodName;
        String message;

        private final Object lock = new Object();
        private long timestampSeconds;
        private int pid;
        private long threadId;

        public LogEntry() {
            // Time, process id and thread id are taken when the entry is built, so they describe
            // the calling thread, not the logging thread that later stores the text.
            this.timestampSeconds = Calendar.getInstance().getTimeInMillis() / 1000;
            this.pid = android.os.Process.myPid();
            this.threadId = Thread.currentThread().getId();
        }

        @Override
        public String toString() {
            // Produces "seconds : pid-thread : LEVEL : CATEGORY : TYPE : class : method :
            // message", leaving out the class, method or message part when it is empty.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder
                    .append(timestampSeconds)
                    .append(" : ")
                    .append(pid)
                    .append("-")
                    .append(threadId)
                    .append(" : ")
                    .append(level)
                    .append(" : ")
                    .append(category)
                    .append(" : ")
                    .append(type)
                    .append(" : ")
            ;
            if (!TextUtils.isEmpty(className)) {
                stringBuilder
                        .append(className)
                        .append(" : ");
            }
            if (!TextUtils.isEmpty(methodName)) {
                stringBuilder
                        .append(methodName)
                        .append(" : ");
            }
            if (!TextUtils.isEmpty(message)) {
                stringBuilder.append(message);
            }

            return stringBuilder.toString();
        }

        public final void write(Context context) {

            try {
                synchronized (lock) {
                    // A null category throws here, and the catch below drops the entry.
                    String category = this.category.name();
                    Logger logger = Logger.getInstance(context);

                    Logger.Level sendingLevel = LorvivelPreferences.getInstance(context).getLogLevel();

                    boolean shouldSend = LorvivelPreferences.getInstance(context).shouldSendBackgroundLogForce();

                    // Levels run from ASSERT (0) to VERBOSE (5), so an entry passes when it is at
                    // least as severe as the stored level. With WARNING (2) set, ERROR (1) is sent
                    // and INFO (3) is not. Nothing is sent unless the force flag is also set.
                    if (level.ordinal() <= sendingLevel.ordinal() && shouldSend) {
                        // The record stored by postLog therefore holds both the formatted time
                        // and, inside toString, the epoch seconds.
                        logger.postLog(this.level.name(), toString(), this.category);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static String getTimeStamp() {
        Calendar cal = Calendar.getInstance();
        // A new SimpleDateFormat per call keeps threads from sharing one formatter, since that
        // class is not thread-safe; it formats in the default time zone and locale.
        final SimpleDateFormat sdf = new SimpleDateFormat(LOG_DATE_FORMAT);
        return sdf.format(cal.getTime());
    }

    /**
     * LogEntry.write compares these ordinals, so this order is the severity scale, and reordering
     * it changes what gets filtered.
     */
    public enum Level {
        ASSERT,
        ERROR,
        WARNING,
        INFO,
        DEBUG,
        VERBOSE
    }

    public enum Category {
        DEFAULT,
        SERVICE,
        JOB_SERVICE,
        COMMAND,
        RECEIVER,
        AUTHENTICATION,
        DATABASE,
        DATA,
        SUBSCRIPTION,
        RATATOUILLE_NATIVE,
        GEOFENCE,
        UTILS,
        EXECUTOR,
        NETWORK,
        ENGAGEMENT,
        SYNC_MANAGER,
        SYSTEM,
        EXTERNALS,
        ENCRYPTION
    }

    public enum Type {
        DEFAULT,
        CALLBACK,
        RAT,
        LOCATION,
        EXCEPTION,
        SCAN,
        SYNC,
        PENDING_COMMAND,
        WAKEUP,
        AR,
        STORAGE,
        SENSOR,
        STATE,
        LORVIVEL,
        NETWORK,
        MONITORING
    }
}
