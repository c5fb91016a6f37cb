/*
 * Declares the three RxJava schedulers, for computation, UI and I/O work, that an implementation
 * must supply.
 */
package com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm.schedulers;

import android.support.annotation.NonNull;

import rx.Scheduler;

public interface ISchedulerProvider {
    @NonNull
    Scheduler computation();

    @NonNull
    Scheduler ui();

    @NonNull
    Scheduler io();

}
