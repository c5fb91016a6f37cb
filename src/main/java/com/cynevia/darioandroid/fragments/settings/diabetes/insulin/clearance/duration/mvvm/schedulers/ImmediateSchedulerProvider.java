/*
 * Supplies RxJava's immediate scheduler for all three kinds of work, so work scheduled through
 * this provider runs synchronously on the calling thread and is never handed to another thread.
 */
package com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm.schedulers;

import android.support.annotation.NonNull;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public class ImmediateSchedulerProvider implements ISchedulerProvider {
    @NonNull
    @Override
    public Scheduler computation() {
        return Schedulers.immediate();
    }
    @NonNull
    @Override
    public Scheduler ui() {
        return Schedulers.immediate();
    }
    @NonNull
    @Override
    public Scheduler io() {
        return Schedulers.immediate();
    }

}
