/*
 * Collects runnables to run together once scrolling settles at a position. run executes them in
 * the order added and does not clear the list, so a second run repeats them. Equality and hash use
 * only the position, so a set holds one task per position, whatever runnables each holds.
 */
package com.cynevia.darioandroid.fragments.logbook.tools;

import java.util.LinkedList;
import java.util.List;

public class OnScrollFinishTask implements Runnable {
    private int mPosition;
    private final List<Runnable> mTasks;

    public OnScrollFinishTask(int position) {
        mPosition = position;
        mTasks = new LinkedList<>();
    }

    public void addTask(Runnable task) {
        mTasks.add(task);
    }

    @Override
    public void run() {
        for (Runnable task : mTasks) {
            task.run();
        }
    }

    public boolean isEmpty() {
        return mTasks.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return mPosition == ((OnScrollFinishTask) o).mPosition;
    }

    public int getPosition() {
        return mPosition;
    }

    @Override
    public int hashCode() {
        return mPosition;
    }
}
