/*
 * Marks inbox items as reviewed 2 seconds after their task starts, keeping one task per item id.
 * addTask replaces an item's task and can start it at once; startUpdateTasks and stopUpdateTasks
 * schedule or cancel every stored task, and clear cancels and forgets them all. When setReviewed
 * reports a change, the count-decrease listener is called. A task for an item that is already
 * reviewed removes itself from the map when started.
 */
package com.cynevia.darioandroid.slidingpane.notifications.utils.other;

import android.os.Handler;

import com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.InboxItem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InboxItemReadStateUpdateController {

    /**
     * ConcurrentHashMap lets start() remove entries while startUpdateTasks iterates the values
     * without a ConcurrentModificationException.
     */
    private Map<String, InboxItemUpdateTask> mUpdateTasks = new ConcurrentHashMap<String, InboxItemUpdateTask>();
    /**
     * A no-argument Handler binds to the creating thread's Looper, so the controller must be built
     * on a looper thread and the runnables run there.
     */
    private Handler mHandler = new Handler();
    /**
     * The runnable calls this without a null check, so it must be set before any task fires.
     */
    private NotificationMessagesCountDecreaseListener mNotificationMessagesCountDecreaseListener;

    public void clear() {
        // Callbacks are cancelled before the map is emptied, so no pending runnable fires after
        // clear.
        stopUpdateTasks();
        mUpdateTasks.clear();
    }


    public void addTask(InboxItem inboxItem, boolean isRunning) {
        // Stops any pending runnable of the old task; the put below then replaces its map entry.
        removeTask(inboxItem);
        InboxItemUpdateTask task = new InboxItemUpdateTask(inboxItem);
        mUpdateTasks.put(inboxItem.getId(), task);
        if (isRunning) {
            task.start();
        }
    }

    /**
     * Only cancels the pending runnable; the entry stays in the map, so a later startUpdateTasks
     * schedules it again.
     */
    public void removeTask(InboxItem inboxItem) {
        InboxItemUpdateTask task = mUpdateTasks.get(inboxItem.getId());
        if (task != null) {
            task.stop();
        }
    }


    public void startUpdateTasks() {
        for (InboxItemUpdateTask task : mUpdateTasks.values()) {
            task.start();
        }
    }

    public void stopUpdateTasks() {
        for (InboxItemUpdateTask task : mUpdateTasks.values()) {
            task.stop();
        }
    }

    public void setNotificationMessagesCountDecreaseListener(NotificationMessagesCountDecreaseListener listener) {
        this.mNotificationMessagesCountDecreaseListener = listener;
    }

    private class InboxItemUpdateTask {
        private InboxItem inboxItem;
        private Runnable readStateUpdateTask;

        private InboxItemUpdateTask(InboxItem inboxItem) {
            this.inboxItem = inboxItem;
        }

        void start() {
            // The null check stops a second start from posting twice; after stop the field is null
            // and start can post again.
            if (readStateUpdateTask == null) {
                if (inboxItem.isReviewed()) {
                    // Already reviewed: no update is needed
                    mUpdateTasks.remove(inboxItem.getId());
                } else {
                    readStateUpdateTask = new Runnable() {
                        @Override
                        public void run() {
                            // The listener is notified only when setReviewed returns true; the
                            // field is not reset after running, so start posts nothing more until
                            // stop is called.
                            if (inboxItem.setReviewed()) {
                                mNotificationMessagesCountDecreaseListener.onNotificationMessagesCountDecrease();
                            }
                        }
                    };
                    mHandler.postDelayed(readStateUpdateTask, 2000);
                }
            }
        }

        void stop() {
            if (readStateUpdateTask != null) {
                // removeCallbacks cancels the runnable only if it has not run yet.
                mHandler.removeCallbacks(readStateUpdateTask);
                readStateUpdateTask = null;
            }
        }

        @Override
        public boolean equals(Object obj) {
            // Equality and hash both delegate to the wrapped item.
            return inboxItem.equals(obj);
        }

        @Override
        public int hashCode() {
            return inboxItem.hashCode();
        }
    }
}
