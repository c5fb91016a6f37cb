/*
 * A progress dialog that appears only if it is still wanted 500 ms after show() is called. show()
 * schedules a timer task. That task, running on the timer thread, signals the handler, which shows
 * the dialog only if canShow is still true. dismiss() clears the flag and cancels the task, so an
 * operation that finishes within 500 ms never shows the dialog. The message text is localized
 * through the Dario application.
 */
package com.cynevia.darioandroid.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cynevia.darioandroid.Dario;

import java.util.Timer;
import java.util.TimerTask;

public class DelayedProgressDialog extends ProgressDialog {
    /**
     * Each dialog owns its own named Timer thread.
     */
    private final Timer timer = new Timer("DelayedProgressDialogTimer");
    private volatile boolean canShow;

    public DelayedProgressDialog(Context context) {
        super(context);
        setCanShow(false);
        setCancelable(false);
        Dario dario = (Dario)context.getApplicationContext();
        setMessage(dario.getDarioResources().getString("WaitProgressDialogMessage"));
    }

    @Override
    public void show() {
        setCanShow(true);
        task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread, so it hands the actual show to the handler instead of
                // calling super.show.
                if (getCanShow()) handler.sendEmptyMessage(0);
            }
        };
        timer.schedule(task, 500);
    }

    private void _show() {
        if (getCanShow()) super.show();
    }

    @Override
    public void dismiss() {
        setCanShow(false);
        if (task != null) {
            task.cancel();
            timer.purge();
        }
        // Calls super.dismiss only if the dialog actually became visible.
        if (isShowing()) super.dismiss();
    }

    private synchronized void setCanShow(final boolean canShow) {this.canShow = canShow;}

    private synchronized boolean getCanShow() {return this.canShow;}

    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs the
     * dialog. That thread must therefore have a Looper, such as the main thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            _show();
        }
    };
    TimerTask task = null;
}
