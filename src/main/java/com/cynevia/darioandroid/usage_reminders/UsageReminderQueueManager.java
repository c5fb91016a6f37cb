package com.cynevia.darioandroid.usage_reminders;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cynevia.darioandroid.abstractions.Callback;
import com.cynevia.darioandroid.dagger2.scope.ScreenScope;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.io.Serializable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 *
 * Queue manager that uses {@link Handler} to handle with main thread of UI,
 * and has one background(pure java) Thread that blocks itself on {@link BlockingQueue#take()}
 * and creats messages to handlers {@link #handleMessage(Message)}, to those messages a tasks from {@link BlockingQueue#take()} are passed.
 * <p>
 * {@link java.util.concurrent.Semaphore} is used with one permit.
 * The background thread acquires the one permit before sending a message,
 * and it is "released" when {@link TaskWithCallback#callWithCallback(Callback)} is finished.
 * <p>
 * addToAsyncQueue and clear are synchronized
 */
@ScreenScope
public class UsageReminderQueueManager extends Handler {

    public static final int MSG_SHOW_REMINDER = 101;
    private static final String MSG_SHOW = "MSG_SHOW";
    BlockingQueue queue = new LinkedBlockingDeque<>();
    private Semaphore sem = new Semaphore(1);
    private Object lock = new Object();
    private AtomicBoolean isInterrupted = new AtomicBoolean(false);
    private final MyConsumer consumer = new MyConsumer();

    @Inject
    public UsageReminderQueueManager() {

    }

    /**
     * The consumer thread is started on the first task, and only while it is still in state NEW.
     * Offering to the unbounded deque always succeeds.
     */
    public synchronized void addToAsyncQueue(TaskWithCallback task) {
        if (!consumer.isAlive() && consumer.getState() == Thread.State.NEW) {
            consumer.start();
        }
        queue.offer(task);
    }

    /**
     * Runs on the handler's thread. Once the consumer is interrupted, no further task runs. The
     * permit comes back only when the task calls onFinished or onError, so a task that never calls
     * back holds up every later task.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (isInterrupted.get()) {
            return;
        }
        Bundle data = msg.getData();
        msg.what = MSG_SHOW_REMINDER;
        TaskWithCallback tasksWithCallback = (TaskWithCallback) data.getSerializable(MSG_SHOW);
        tasksWithCallback.callWithCallback(new com.cynevia.darioandroid.abstractions.Callback() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onFinished(Object entity) {
                sem.release();
            }

            @Override
            public void onError(String message) {
                sem.release();
            }
        });
    }

    public interface TaskWithCallback extends Serializable {
        void callWithCallback(com.cynevia.darioandroid.abstractions.Callback callback);
    }

    /**
     * Drops queued tasks and interrupts the consumer. The permit is released only when none is
     * available, so the count never exceeds one.
     */
    public synchronized void clear() {
        queue.clear();
        removeMessages(MSG_SHOW_REMINDER);
        consumer.interrupt();
        if (sem.availablePermits() == 0) {
            sem.release();
        }
    }

    /**
     * Takes tasks one at a time and waits for the single permit before posting each, so only one
     * task is in progress at a time. An interrupt during take or acquire sets isInterrupted and
     * ends the loop.
     */
    final class MyConsumer extends Thread {
        @Override
        public void run() {
            super.run();

            DarioUtils.logE("");
            while (!isInterrupted.get()) {
                try {
                    DarioUtils.logE("");
                    // Blocks while the queue is empty.
                    final TaskWithCallback task = (TaskWithCallback) queue.take();
                    sem.availablePermits();
                    sem.acquire();
                    Message message = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(MSG_SHOW, task);
                    message.setData(bundle);
                    sendMessage(message);
                } catch (InterruptedException e) {
                    isInterrupted.set(true);
                }
            }
        }
    }
}
