/*
 * Reads and writes a user's recent activities. The CouchDB and Firebase stores both implement it.
 */
package com.cynevia.darioandroid.fragments.entry.activities;

import java.util.List;

import rx.Observable;

public interface RecentActivitiesGateway {

    Observable<List<ActivityEntity>> getListOfActivitiesOneShot();

    void addActivityNew(ActivityEntity activity);
    void addActivities(List<ActivityEntity> activities);
}
