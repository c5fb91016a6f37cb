/*
 * Keeps a user's recent activities in Firebase, under the reference the manager returns for
 * "activities" and the user's id, with one child per activity name. Reads turn a value listener
 * into an Observable that emits one list and completes, then sort that list by modification time.
 * Writes set each entity as the value of the child named after it. Every operation first gets the
 * user id from getFirebaseUser and acts once for each id it emits.
 */
package com.cynevia.darioandroid.fragments.entry.activities;

import android.support.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.cynevia.darioandroid.baseBusinessLogicEntities.BaseEntityComparator;
import com.cynevia.darioandroid.baseBusinessLogicEntities.ModificationTimeComparisonLogic;
import com.cynevia.darioandroid.baseBusinessLogicEntities.time.TimeFormatConverterStrategy;
import com.cynevia.darioandroid.database.firebase.FirebaseDatabaseManager;
import com.cynevia.darioandroid.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RecentActivitiesGatewayImplFirebase implements RecentActivitiesGateway {

    private final FirebaseDatabaseManager mfirebaseDatabaseManager;

    public RecentActivitiesGatewayImplFirebase(FirebaseDatabaseManager firebaseDatabaseManager) {
        mfirebaseDatabaseManager = firebaseDatabaseManager;
    }

    @NonNull
    private Observable<List<ActivityEntity>> getListObservable(final DatabaseReference refOfUserActivitiesTable) {
        return Observable.defer(new Func0<Observable<List<ActivityEntity>>>() {
            @Override
            public Observable<List<ActivityEntity>> call() {
                return Observable.create(new Action1<Emitter<List<ActivityEntity>>>() {
                    @Override
                    public void call(final Emitter<List<ActivityEntity>> activityListEmitter) {
                        // A value listener fires with the current data and again on later changes.
                        // Removing it after the first call makes this a one-shot read.
                        refOfUserActivitiesTable.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                List<ActivityEntity> retList = new ArrayList<>();

                                for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {

                                    // get activity name and modification date
                                    Map<String, Object> activityMap = (Map<String, Object>) childSnapshot.getValue();
                                    // The casts assume each child is a map whose fields are
                                    // strings.
                                    String activityName = (String) activityMap.get("activityName");
                                    String modificationTime = (String) activityMap.get("modifiedAt");

                                    // Children with a missing or empty name are skipped. A missing
                                    // modifiedAt is simply not set on the entity.
                                    if (activityName != null && !activityName.isEmpty()) {
                                        ActivityEntity activity = new ActivityEntity(activityName);
                                        if (modificationTime != null) {
                                            activity.setModifiedAt(modificationTime);
                                        }
                                        retList.add(activity);
                                    }
                                }

                                // Emits exactly one list per subscription, even when the node has
                                // no children.
                                activityListEmitter.onNext(retList);
                                activityListEmitter.onCompleted();

                                refOfUserActivitiesTable.removeEventListener(this);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                activityListEmitter.onError(new RuntimeException(databaseError.getMessage()));
                            }
                        });
                    }
                }, Emitter.BackpressureMode.DROP);
            }
        });
    }

    /**
     * Each call builds the reference again from the user id.
     */
    private DatabaseReference getUserActivitiesTableReference(String userId) {
        return mfirebaseDatabaseManager.getDatabase("activities", userId);
    }

    @Override
    public Observable<List<ActivityEntity>> getListOfActivitiesOneShot() {
        // concatMap runs one read per user id, in order, and each finishes before the next starts.
        return mfirebaseDatabaseManager.getFirebaseUser()
                .concatMap(new Func1<String, Observable<? extends List<ActivityEntity>>>() {
                    @Override
                    public Observable<? extends List<ActivityEntity>> call(String userId) {
                        DatabaseReference refOfUserActivitiesTable = getUserActivitiesTableReference(userId);
                        return getListObservable(refOfUserActivitiesTable).map(new Func1<List<ActivityEntity>, List<ActivityEntity>>() {
                            @Override
                            public List<ActivityEntity> call(List<ActivityEntity> activityEntities) {
                                // Sorts in place by modification time, parsing each modifiedAt
                                // with TimeUtils. The comparator logic decides the direction.
                                Collections.sort(activityEntities,
                                        new BaseEntityComparator(new ModificationTimeComparisonLogic(new TimeFormatConverterStrategy() {
                                            @Override
                                            public DateTime convert(String classTimeString) {
                                                return TimeUtils.convertTimeInGregorianCalendarToDate(classTimeString);
                                            }
                                        })));

                                return activityEntities;
                            }
                        });
                    }
                }).subscribeOn(Schedulers.io());
    }


    @Override
    public void addActivityNew(final ActivityEntity activity) {
        // The stamp records the call time. It must stay in the format that
        // convertTimeInGregorianCalendarToDate parses when reads sort.
        activity.setModifiedAt(TimeUtils.getCurrentTimeInGregorianCalendarUsLocal());
        mfirebaseDatabaseManager.getFirebaseUser().subscribe(new Action1<String>() {
            @Override
            public void call(String userId) {
                // The name is the child key, so adding the same name again overwrites that entry
                // and refreshes its time instead of duplicating it. Firebase rejects keys
                // containing characters such as "." or "#".
                DatabaseReference refOfUserActivities = getUserActivitiesTableReference(userId).child(activity.getActivityName());
                refOfUserActivities.setValue(activity);
            }
        });
    }

    /**
     * set activities in the list to the db.
     *
     * @param activities activities to set
     */
    @Override
    public void addActivities(final List<ActivityEntity> activities) {
        // The subscription is not kept, so write results and failures are not reported to the
        // caller.
        mfirebaseDatabaseManager.getFirebaseUser().subscribe(new Action1<String>() {
            @Override
            public void call(String userId) {
                DatabaseReference refOfUserActivities = getUserActivitiesTableReference(userId);
                for (ActivityEntity actEntity : activities) {
                    // Entities keep their existing modifiedAt, unlike in addActivityNew. If two
                    // entities share a name, the one written last wins.
                    DatabaseReference ref = refOfUserActivities.child(actEntity.getActivityName());
                    ref.setValue(actEntity);
                }
            }
        });
    }
}
