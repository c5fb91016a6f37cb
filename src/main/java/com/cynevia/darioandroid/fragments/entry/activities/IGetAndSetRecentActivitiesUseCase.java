package com.cynevia.darioandroid.fragments.entry.activities;

import com.cynevia.darioandroid.fragments.entry.ActivityType;

import java.util.List;

import rx.Observable;

/**
 * Use case for reading and adding to the user's recent activities list.
 */
public interface IGetAndSetRecentActivitiesUseCase {
    /**
     * get the activities of the recent list
     */
    Observable<List<ActivityType>> getActivitiesOfRecentList();

    /**
     * adds activity to recent list gateway
     */
    void addActivityToRecentList(ActivityType activity);
}
