/*
 * Copies the activity list stored in CouchDB into Firebase. syncActivities reads the Couch list
 * once and writes it through the Firebase gateway as a side effect. It then emits a single Void
 * item in place of the list. A read error is logged and replaced by a null item, so the stream
 * still emits and completes instead of failing. stopAllImmediately sets a shared flag that keeps
 * later items from passing.
 */
package com.cynevia.darioandroid.fragments.entry.activities;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class CouchToFirebaseActivityConverter {

    /**
     * Read in takeWhile and set by stopAllImmediately; once true, it stays true for this instance.
     */
    private boolean stopper = false;
    private RecentActivitiesGateway mRecentActivitiesGatewayFirebase = new RecentActivitiesGatewayImplFirebase(Dario.getInstance().getAppComponent().getFirebaseDatabaseManager());
    private RecentActivitiesGateway mRecentActivitiesGatewayCouch = new RecentActivitiesGatewayImplCouch();


    public Observable<Void> syncActivities() {
        return mRecentActivitiesGatewayCouch.getListOfActivitiesOneShot()
                .doOnNext(new Action1<List<ActivityEntity>>() {
                    @Override
                    public void call(List<ActivityEntity> activityEntities) {
                        // Runs before the error handler, so Firebase is written only when the
                        // Couch read succeeds. addActivities returns without waiting for the
                        // writes.
                        mRecentActivitiesGatewayFirebase.addActivities(activityEntities);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends List<ActivityEntity>>>() {
                    @Override
                    public Observable<? extends List<ActivityEntity>> call(Throwable throwable) {
                        DarioUtils.logException("getListOfActivitiesOneShot ", throwable);
                        // The null item keeps the stream alive after a failed read; the next step
                        // ignores its value.
                        return Observable.just(null);
                    }
                })
                .map(new Func1<List<ActivityEntity>, Void>() {
                    @Override
                    public Void call(List<ActivityEntity> activityEntities) {
                        return null;
                    }
                })
                .takeWhile(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void aVoid) {
                        synchronized (this) {
                            return !stopper;
                        }
                    }
                });
    }

    public void stopAllImmediately() {
        synchronized (this) {
            synchronized (this) {
                stopper = true;
            }
        }

    }

}
