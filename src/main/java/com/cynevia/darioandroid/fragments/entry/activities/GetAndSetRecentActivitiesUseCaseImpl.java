/*
 * Turns stored recent-activity names into ActivityType values and records newly used activities.
 * Reading resolves each name in a gateway list against the METValues options from the resources.
 * An entry whose conversion throws a NullPointerException is skipped. Writing wraps an
 * ActivityType's key in an ActivityEntity and hands it to the gateway. Which store is used depends
 * on the gateway given to the factory.
 */
package com.cynevia.darioandroid.fragments.entry.activities;

import com.cynevia.darioandroid.fragments.entry.ActivityType;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class GetAndSetRecentActivitiesUseCaseImpl implements IGetAndSetRecentActivitiesUseCase {

    public DarioResources mDarioLocalResources;
    private RecentActivitiesGateway mRecentActivitiesGateway;

    private GetAndSetRecentActivitiesUseCaseImpl(DarioResources darioLocalResources, RecentActivitiesGateway recentActivitiesGateway) {
        this.mDarioLocalResources = darioLocalResources;
        this.mRecentActivitiesGateway = recentActivitiesGateway;
    }

    /**
     * The constructor is private, so this factory is the only way to build an instance.
     */
    public static GetAndSetRecentActivitiesUseCaseImpl createGetAndSetRecentActivitiesUseCaseImpl(DarioResources darioLocalResources,
                                                                                                  RecentActivitiesGateway recentActivitiesGateway) {
        return new GetAndSetRecentActivitiesUseCaseImpl(darioLocalResources, recentActivitiesGateway);
    }

    @Override
    public Observable<List<ActivityType>> getActivitiesOfRecentList() {

        return mRecentActivitiesGateway.getListOfActivitiesOneShot().map(new Func1<List<ActivityEntity>, List<ActivityType>>() {
            @Override
            public List<ActivityType> call(List<ActivityEntity> activityEntities) {
                List<ActivityType> result = new ArrayList<>();
                // Loaded once per emitted list and shared by every entity in that list.
                LinkedHashMap<String, Object> optionActivities = mDarioLocalResources.getOptions("METValues");

                for (ActivityEntity activityEntity : activityEntities) {
                    try {
                        ActivityType activityType = ActivityType.fromEventPrototype(activityEntity.getActivityName(), optionActivities, null);
                        result.add(activityType);
                    } catch (NullPointerException e) {
                        DarioUtils.logException("exception while parsing activity " +  activityEntity.getActivityName(), e);
                    }
                }
                return result;
            }
        });

    }

    @Override
    public void addActivityToRecentList(ActivityType activityType) {
        // The key is stored as the activity name, which getActivitiesOfRecentList later passes
        // back to fromEventPrototype.
        ActivityEntity activityEntity = new ActivityEntity(activityType.getKey());
        mRecentActivitiesGateway.addActivityNew(activityEntity);
    }
}
