/*
 * Long-running started service that moves each start intent off the main thread onto its own
 * background HandlerThread, where subclasses process it by overriding handleIntent. onCreate must
 * run before onStartCommand or dispatchIntent because it creates the handler they post to.
 * onDestroy stops that thread and, if a start intent carried job parameters, reports that job as
 * finished through ServiceController. Intents are handled one at a time, in the order they were
 * posted.
 */
package com.lorvivel.android.service;

import android.app.Service;
import android.app.job.JobParameters;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.Nullable;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.sync.ServiceController;

public class BaseService extends Service {

	protected IntentHandler handler;
    protected Logger logger;
    private Looper looper;
    /**
     * Holds only the job parameters from the latest start intent that carried them; onDestroy
     * finishes that job and clears the field.
     */
    JobParameters jobParameters = null;
    boolean jobSchedulerSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

	@Override
	public void onCreate() {
		super.onCreate();
        logger = Logger.getInstance(getApplicationContext());
		logger.log(Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.DEFAULT, getClass().getSimpleName(), "onCreate()", null);
        
        // A single looper thread at background priority serializes all handleIntent calls.
        HandlerThread thread = new HandlerThread("BaseService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        looper = thread.getLooper();
        handler = new IntentHandler(looper);
    }

    @Override
    public void onDestroy() {
        logger.log(Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.DEFAULT, getClass().getSimpleName(), "onDestroy()", null);
        // Quitting the looper stops the loop without handling messages still queued, so intents
        // not yet handled are not processed.
        looper.quit();
        if(jobParameters != null) {
            ServiceController.getInstance().jobHelper.finishJob(jobParameters);
            jobParameters = null;
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		logger.log(Logger.Level.DEBUG, Logger.Category.SERVICE, Logger.Type.DEFAULT, getClass().getSimpleName(), "onStartCommand()", "intent = " + intent);
        // A START_STICKY restart can deliver a null intent; then no parameters are read and the
        // previous value stays.
        if (jobSchedulerSupported && intent != null) {
            jobParameters = (JobParameters) intent.getParcelableExtra("job_parameters");
        }

		Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        // The intent, possibly null, reaches handleIntent on the background thread; startId
        // travels in arg1, but handleMessage does not read it.
        handler.sendMessage(msg);
        
		// START_STICKY asks the system to recreate the service after its process is killed.
		return START_STICKY;
	}

    /**
     * Hook for subclasses, empty here; it runs on the HandlerThread, so long work in it does not
     * block the main thread.
     */
    protected void handleIntent(Intent intent) {
    }

    final class IntentHandler extends Handler {

        public IntentHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            handleIntent((Intent) msg.obj);
        }
    }

    /**
     * Lets other code queue an intent for the same background handling; null intents are ignored
     * here, unlike in onStartCommand.
     */
    public final void dispatchIntent(Intent intent) {
        if (intent != null) {
            Message msg = handler.obtainMessage();
            msg.obj = intent;
            handler.sendMessage(msg);
        }
    }
}
