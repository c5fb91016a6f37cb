/*
 * Serves profile data to the control through IMembershipModel. getData stores the caller's
 * callback, cancels any running load and starts a new task with this provider as its callback,
 * then relays start and finish to the stored callback. clear cancels the load and drops the
 * callback, so later results are discarded.
 */
package com.cynevia.darioandroid.fragments.membership.presenter.profile.model;

import android.os.AsyncTask;

import com.cynevia.darioandroid.abstractions.Callback;
import com.cynevia.darioandroid.fragments.membership.model.IMembershipModel;

public class MembershipProfileDataProvider implements IMembershipModel<MembershipProfileData>, Callback<MembershipProfileData> {
    private AsyncTask dataLoadTask;
    private Callback<MembershipProfileData> callback;

    @Override
    public void getData(Callback<MembershipProfileData> callback) {
        // A null callback is ignored and any load already running continues.
        if (callback == null) {
            return;
        }
        this.callback = callback;
        if (dataLoadTask != null) {
            dataLoadTask.cancel(true);
        }
        dataLoadTask = new MembershipProfileDataLoadTask(this).start();

    }

    @Override
    public void clear() {
        if (dataLoadTask != null) {
            dataLoadTask.cancel(true);
            dataLoadTask = null;
        }
        callback = null;
    }

    @Override
    public void onStarted() {
        if (callback != null) {
            callback.onStarted();
        }
    }

    @Override
    public void onFinished(MembershipProfileData membershipProfileData) {
        // Releasing the finished task means a later clear or getData has nothing to cancel.
        dataLoadTask = null;
        if (callback != null) {
            callback.onFinished(membershipProfileData);
        }
    }

    @Override
    public void onError(String errorMessage) {

    }
}
