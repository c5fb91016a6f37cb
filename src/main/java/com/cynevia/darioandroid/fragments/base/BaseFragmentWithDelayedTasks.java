/*
 * Queues work until the sliding options menu has closed. executeTaskOnMenuClosed posts a task to a
 * Handler at once when the menu counts as closed, and otherwise stores it. delayedInit, reached
 * when the panel closes, runs the stored tasks. The closed flag is recomputed from the activity's
 * base layout on every hidden-state change.
 */
package com.cynevia.darioandroid.fragments.base;

import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base class for Fragments that delay some tasks until the options menu is closed.
 */
public abstract class BaseFragmentWithDelayedTasks extends BaseFragmentWithDelayedInit {

    private DelayedTasksHandler mDelayedTasksHandler = new DelayedTasksHandler();
    private boolean mIsMenuClosed;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // lazy init - initialization on hiddenChanged event occurance instead of onCreate()
        initDelayedTasksHandler();

        // A missing base layout is treated as a closed menu.
        mIsMenuClosed = mContainerActivity.getBaseLayout() == null || !mContainerActivity.getBaseLayout().isOpen();
    }

    @Override
    protected void delayedInit() {
        // Stored tasks run only if the menu was open; the flag is then set so later tasks are
        // posted directly.
        if (!mIsMenuClosed) {
            mDelayedTasksHandler.run();
            mIsMenuClosed = true;
        }
    }

    public void executeTaskOnMenuClosed(Runnable delayedTask) {
        if (mIsMenuClosed) {
            mDelayedTasksHandler.post(delayedTask);
        } else {
            addDelayedTask(delayedTask);
        }
    }

    protected void setMenuClosed(boolean val){
        mIsMenuClosed = val;
    }

    private void initDelayedTasksHandler() {
        mDelayedTasksHandler.init();
    }

    protected void addDelayedTask(Runnable runnable) {
        mDelayedTasksHandler.add(runnable);
    }

    /**
     * Handler for delayed tasks
     */
    public static class DelayedTasksHandler implements Runnable {

        private List<Runnable> delayedTasks;
        private Handler mHandler;

        public DelayedTasksHandler() {
            init();
            // The no-argument Handler binds to the Looper of the constructing thread, so posted
            // tasks run on that thread.
            mHandler= new Handler();
        }

        public void post(Runnable runnable){
            mHandler.post(runnable);
        }

        public void add(Runnable runnable) {
            if (delayedTasks == null) {
                init();
            }
            delayedTasks.add(runnable);
        }

        @Override
        public void run() {
            if (delayedTasks != null) {
                for (Runnable task : delayedTasks) {
                    task.run();
                }
                // Dropping the list means each stored task runs at most once; a later add creates
                // a new list.
                delayedTasks = null;
            }
        }

        public void init() {
            delayedTasks = new CopyOnWriteArrayList<Runnable>();
        }
    }
}
