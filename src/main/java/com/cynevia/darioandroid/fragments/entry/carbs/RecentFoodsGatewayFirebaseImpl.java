/*
 * Keeps one signed-in user's saved foods in Firebase under that user's "foods" node, and image
 * paths under that node or under "fileReferences". It converts each stored node to a CarbsEntity
 * and back. When the first non-empty user id arrives, a child listener on the foods node starts
 * pushing add, change, remove and move events to subscribers of notifyOnUpdatedFood. On logout
 * that listener is detached. A shared set of food keys is rebuilt by each full list load, kept
 * current by the child listener, and checked before favorite updates. Reads attach a value
 * listener that removes itself after the first answer, and most writes are issued once a user id
 * arrives without being awaited.
 */
package com.cynevia.darioandroid.fragments.entry.carbs;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.cynevia.darioandroid.baseBusinessLogicEntities.ModificationTimeComparisonLogic;
import com.cynevia.darioandroid.baseBusinessLogicEntities.time.TimeFormatConverterStrategy;
import com.cynevia.darioandroid.dagger2.scope.UserScope;
import com.cynevia.darioandroid.database.firebase.FirebaseDatabaseManager;
import com.cynevia.darioandroid.fileReferenceModel.FileReferenceModel;
import com.cynevia.darioandroid.fragments.entry.carbs.model.CarbsEntity;
import com.cynevia.darioandroid.fragments.entry.carbs.model.DataModelBackwardCompatibility;
import com.cynevia.darioandroid.user.activation.UserStateHolder;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.JsonUtils;
import com.cynevia.darioandroid.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.joda.time.DateTime;

import rx.Emitter;
import rx.Observable;
import rx.Single;
import rx.SingleSubscriber;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * Creating an instance is enough to start listening, because the constructor subscribes to the
 * auth and session streams.
 */
@UserScope
class RecentFoodsGatewayFirebaseImpl implements RecentFoodsGateway {

    /**
     * Path segment under a food key (or a file-reference key) where the image path string is
     * stored; it is passed to child() with its leading slash.
     */
    public static final String IMAGE_URL_CHILD = "/imageUrl";
    private final FirebaseDatabaseManager mfirebaseDatabaseManager;
    /**
     * Hot stream of food-list changes; a PublishSubject only delivers to subscribers present at
     * each event, so late subscribers get no replay.
     */
    private PublishSubject<CarbsEntityWrapper> mFoodItemNotifer = PublishSubject.create();
    /**
     * Built once, on the first auth, and the same instance is used both to attach and to detach,
     * because Firebase removes a listener by the instance it was given.
     */
    private ChildEventListener foodChildEventListener;
    /**
     * User id whose foods node the child listener was attached to; on logout it is read to detach
     * from that same node.
     */
    private String firebaseIdOfFoodUpdates;
    /**
     * Keys (KEventPrototypeUID values) of foods known to exist remotely, kept in insertion order;
     * the synchronized wrapper makes each single add, remove, contains or clear call atomic.
     */
    private Set<String> mCarbsEntityKeys = Collections.synchronizedSet(new LinkedHashSet<String>());

    @Inject
    RecentFoodsGatewayFirebaseImpl(UserStateHolder mUserStateHolder,
                                   FirebaseDatabaseManager firebaseDatabaseManager) {
        this.mfirebaseDatabaseManager = firebaseDatabaseManager;
        // Only the first non-empty id is used; take(1) ends the subscription after it, so a later
        // re-authentication does not attach a second listener.
        mfirebaseDatabaseManager.registerForFirebaseUserAuthComplete().filter(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String firebaseUserId) {
                return firebaseUserId != null && !firebaseUserId.isEmpty();
            }
        }).take(1).subscribe(new Action1<String>() {
            @Override
            public void call(String firebaseUserId) {
                if (firebaseUserId != null && !firebaseUserId.isEmpty()) {
                    // The listener has to exist before registration passes it to
                    // addChildEventListener, so creation comes first.
                    createFoodItemsUpdateListener();
                    registerForFbFoodUpdates(firebaseUserId);
                }
            }
        });

        // Every logged-out signal detaches the child listener and empties the key set, so
        // updateFavoriteProperty refuses every food until a list load or add event refills the
        // set.
        mUserStateHolder.registerForSessionStateChanges().filter(new Func1<Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean isLoggedIn) {
                return !isLoggedIn;
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isLoggedIn) {
                if(!isLoggedIn){
                    unregisterForFbEvents();
                    mCarbsEntityKeys.clear();
                }
            }
        });
    }

    /**
     * Each callback parses the snapshot with convertDataSnapshotToSingleEntity and wraps the
     * entity with its action for mFoodItemNotifer; the added and removed callbacks also keep
     * mCarbsEntityKeys in step.
     */
    private void createFoodItemsUpdateListener() {
        foodChildEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                CarbsEntity carbsEntity = convertDataSnapshotToSingleEntity(dataSnapshot);
                // A node that cannot be parsed is logged and dropped, so it reaches neither the
                // key set nor the subscribers.
                if (carbsEntity == null) {
                    DarioUtils.logE("onChildAdded failed to deserialized food " + dataSnapshot.getValue());
                    return;
                }
                // The set ignores duplicates anyway; the contains check only skips a redundant
                // add.
                if (!mCarbsEntityKeys.contains(carbsEntity.getKEventPrototypeUID())) {
                    mCarbsEntityKeys.add(carbsEntity.getKEventPrototypeUID());
                }
                // ADDED is only pushed while someone is subscribed; with no observer the event is
                // dropped, not queued.
                if (mFoodItemNotifer.hasObservers()) {
                    mFoodItemNotifer.onNext(new CarbsEntityWrapper(carbsEntity, ACTION_ON_FOOD_LIST.ADDED));
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                CarbsEntity carbsEntity = convertDataSnapshotToSingleEntity(dataSnapshot);
                if (carbsEntity == null) {
                    DarioUtils.logE("onChildChanged failed to deserialized food " + dataSnapshot.getValue());
                    return;
                }
                mFoodItemNotifer.onNext(new CarbsEntityWrapper(carbsEntity, ACTION_ON_FOOD_LIST.UPDATE));
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                CarbsEntity carbsEntity = convertDataSnapshotToSingleEntity(dataSnapshot);
                if (carbsEntity == null) {
                    DarioUtils.logE("onChildRemoved failed to deserialized food " + dataSnapshot.getValue());
                    return;
                }
                // Once the key is removed, a later updateFavoriteProperty for this food returns
                // false without writing.
                mCarbsEntityKeys.remove(carbsEntity.getKEventPrototypeUID());
                mFoodItemNotifer.onNext(new CarbsEntityWrapper(convertDataSnapshotToSingleEntity(dataSnapshot), ACTION_ON_FOOD_LIST.REMOVED));
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                mFoodItemNotifer.onNext(new CarbsEntityWrapper(convertDataSnapshotToSingleEntity(dataSnapshot), ACTION_ON_FOOD_LIST.MOVED));
            }

            // Cancellation is ignored, so no event or error reaches subscribers.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    /**
     * Reads the whole foods node once. On the first answer, the value listener rebuilds the key
     * set, emits the list, completes and detaches, so later changes arrive only through the child
     * listener. The emitted list is then sorted by modification time.
     */
    private Observable<List<CarbsEntity>> getAllFoodObservableOneShot(String firebaseUserId) {
        final DatabaseReference userFoodTable = getUserFoodsTable(firebaseUserId);
        Observable<List<CarbsEntity>> listObservable = Observable.create(
                new Action1<Emitter<List<CarbsEntity>>>() {
                    @Override
                    public void call(final Emitter<List<CarbsEntity>> foodEmitter) {
                        userFoodTable.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(final DataSnapshot dataSnapshot) {
                                // The set is cleared before it is refilled, so keys of foods
                                // deleted remotely do not remain.
                                mCarbsEntityKeys.clear();
                                final List<CarbsEntity> carbsEntityList = convertDataSnapshotToEntityList(dataSnapshot);

                                for(CarbsEntity carbsEntity : carbsEntityList){
                                    mCarbsEntityKeys.add(carbsEntity.getKEventPrototypeUID());
                                }

                                foodEmitter.onNext(carbsEntityList);
                                foodEmitter.onCompleted();
                                // Detaching inside the callback makes the read one-shot; without
                                // it, later changes would call onNext again after onCompleted.
                                userFoodTable.removeEventListener(this);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // A database error becomes a RuntimeException that carries the
                                // Firebase message.
                                foodEmitter.onError(new RuntimeException(databaseError.getMessage()));
                            }
                        });
                    }
                }, Emitter.BackpressureMode.DROP);

        return listObservable.map(new Func1<List<CarbsEntity>, List<CarbsEntity>>() {
            @Override
            public List<CarbsEntity> call(List<CarbsEntity> carbsEntities) {
                // Modification times are stored as strings. The comparator converts each one with
                // TimeUtils.convertTimeInGregorianCalendarToDate, then
                // ModificationTimeComparisonLogic compares them, and Collections.sort reorders the
                // emitted list in place.
                final ModificationTimeComparisonLogic modificationTimeComparationLogic = new ModificationTimeComparisonLogic(new TimeFormatConverterStrategy() {

                    @Override
                    public DateTime convert(String input) {
                        return TimeUtils.convertTimeInGregorianCalendarToDate(input);
                    }
                });
                Collections.sort(carbsEntities, new Comparator<CarbsEntity>() {
                    @Override
                    public int compare(CarbsEntity carbsEntity, CarbsEntity carbsEntity2) {
                        return  modificationTimeComparationLogic.compare(carbsEntity.getModificationTime(), carbsEntity2.getModificationTime());
                    }
                });
                return carbsEntities;
            }
        });
    }


    @Override
    public Observable<List<CarbsEntity>> getFoodList() {
        // concatMap runs one full-list read per emitted user id, in order, and subscribeOn moves
        // the subscription work to the io scheduler.
        return mfirebaseDatabaseManager.getFirebaseUser().concatMap(new Func1<String, Observable<List<CarbsEntity>>>() {
            @Override
            public Observable<List<CarbsEntity>> call(String firebaseUserId) {
                return getAllFoodObservableOneShot(firebaseUserId);
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public void updateFoodItem(final CarbsEntity entity) {
        // updateChildren replaces only the keys in the converted map and leaves other children of
        // the node in place; the write is fire-and-forget.
        mfirebaseDatabaseManager.getFirebaseUser().subscribe(new Action1<String>() {
            @Override
            public void call(String firebaseUserId) {
                Gson gson = CarbsConversionTools.getSpecialCarbGsonForCarbsEntity();

                String key = entity.getKEventPrototypeUID();
                LinkedHashMap<String, Object> map = JsonUtils.jsonToMap(carbsEntityToDataModelJson(gson, entity));
                getUserFoodsTable(firebaseUserId).child(key).updateChildren(map);
            }
        });

    }

    @Override
    public Observable<CarbsEntityWrapper> notifyOnUpdatedFood() {
        return mFoodItemNotifer.asObservable();
    }

    @Override
    public Observable<String> saveFoodItem(final CarbsEntity entity) {
        // Unlike updateFoodItem, setValue replaces the whole node, so children missing from the
        // map are removed. The key is returned as soon as the write is issued, not when the server
        // confirms it.
        return mfirebaseDatabaseManager.getFirebaseUser().map(new Func1<String, String>() {
            @Override
            public String call(String firebaseUserId) {
                Gson gson = CarbsConversionTools.getSpecialCarbGsonForCarbsEntity();

                String key = entity.getKEventPrototypeUID();
                LinkedHashMap<String, Object> map = JsonUtils.jsonToMap(carbsEntityToDataModelJson(gson, entity));
                getUserFoodsTable(firebaseUserId).child(key).setValue(map);
                return key;
            }
        });
    }

    @Override
    public Observable<Boolean> updateFavoriteProperty(final CarbsEntity entity) {
        // A food whose key has not been seen in a list load or an add event is not written, and
        // the caller gets false at once.
        if(!mCarbsEntityKeys.contains(entity.getKEventPrototypeUID())){
            return Observable.just(false);
        }
        return mfirebaseDatabaseManager.getFirebaseUser().concatMap(new Func1<String, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(String firebaseUserId) {
                // Only the favorite field is sent, so the rest of the node is left untouched.
                Map<String, Object> mapOfKeyUpdate = new HashMap<>();
                mapOfKeyUpdate.put("favorite", entity.getIsFavorite());
                return getUpdateObservableForMap(firebaseUserId, entity, mapOfKeyUpdate);
            }
        });
    }

    @Override
    public Single<String> getImagePathOfQuickCarb(final String key) {
        // Reads fileReferences/<key>/imageUrl once, and a null model or reference maps to "".
        // toSingle succeeds only if the user stream emits exactly one id and completes.
        return mfirebaseDatabaseManager.getFirebaseUser().concatMap(new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(String firebaseUserId) {
                return createOneTimeImagePathOfFoodObservable(getFileReferenceOfUser(firebaseUserId), key).map(new Func1<FileReferenceModel, String>() {
                    @Override
                    public String call(FileReferenceModel fileReferenceModel) {
                        if (fileReferenceModel != null && fileReferenceModel.getRef() != null) {
                            return fileReferenceModel.getRef();
                        }
                        return "";
                    }
                });
            }
        }).toSingle();
    }

    @Override
    public Observable<FileReferenceModel> getImagePathOfFood(final String key) {
        return mfirebaseDatabaseManager.getFirebaseUser().concatMap(new Func1<String, Observable<FileReferenceModel>>() {
            @Override
            public Observable<FileReferenceModel> call(String firebaseUserId) {
                // Same one-time lookup as the quick-carb path, but under the foods node, and it
                // returns the model itself; a cancelled read emits null.
                return createOneTimeImagePathOfFoodObservable(getUserFoodsTable(firebaseUserId), key);
            }
        });
    }

    /**
     * FirebaseDatabaseManager builds the node from a table name and a user id; the same helper is
     * used for reads, writes and listener registration.
     */
    private DatabaseReference getUserFoodsTable(String userId) {
        return mfirebaseDatabaseManager.getDatabase("foods", userId);
    }

    private DatabaseReference getFileReferenceOfUser(String userId) {
        return mfirebaseDatabaseManager.getDatabase("fileReferences", userId);
    }

    private Observable<FileReferenceModel> createOneTimeImagePathOfFoodObservable(final DatabaseReference databaseToLookIn, final String keyOfFood) {
        // defer makes each subscription attach its own listener to <key>/imageUrl. The listener
        // detaches at its first callback, and a cancelled read emits null and completes instead of
        // erroring.
        return Observable.defer(new Func0<Observable<FileReferenceModel>>() {
            @Override
            public Observable<FileReferenceModel> call() {
                return Observable.create(new Action1<Emitter<FileReferenceModel>>() {
                    @Override
                    public void call(final Emitter<FileReferenceModel> fileReferenceModelEmitter) {
                        final DatabaseReference imageUrlReference =
                                databaseToLookIn.child(keyOfFood).child(IMAGE_URL_CHILD);
                        imageUrlReference.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // The listener detaches before emitting, which keeps the read
                                // one-shot.
                                imageUrlReference.removeEventListener(this);
                                if (dataSnapshot == null || dataSnapshot.getValue() == null) {
                                    fileReferenceModelEmitter.onNext(null);
                                    fileReferenceModelEmitter.onCompleted();
                                }
                                // The stored value is read as a String and paired with the food
                                // key in the returned model.
                                final String value = dataSnapshot.getValue(String.class);
                                FileReferenceModel referenceModel =
                                        FileReferenceModel.createFileReferenceModel(keyOfFood, value);
                                fileReferenceModelEmitter.onNext(referenceModel);
                                fileReferenceModelEmitter.onCompleted();
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                fileReferenceModelEmitter.onNext(null);
                                fileReferenceModelEmitter.onCompleted();
                            }
                        });
                    }
                }, Emitter.BackpressureMode.DROP);
            }
        });
    }

    @Override
    public FileReferenceModel addImagePathOfFood(final String id, final String path) {
        // The write only runs when getFirebaseUser emits an id, but the model is built from the
        // arguments and returned at once, before any write.
        mfirebaseDatabaseManager.getFirebaseUser().subscribe(new Action1<String>() {
            @Override
            public void call(String firebaseUserId) {
                setImageUrlOfFood(firebaseUserId, id, path);
            }
        });
        return FileReferenceModel.createFileReferenceModel(id, path);
    }

    private void setImageUrlOfFood(String firebaseUserId, String id, String path) {
        getUserFoodsTable(firebaseUserId).child(id).child(IMAGE_URL_CHILD).setValue(path);
    }


    /**
     * Uses the current user id synchronously; if there is none, the Single succeeds with null.
     * Otherwise it reads the stored path once, detaches, overwrites the path with an empty string
     * rather than deleting it, and succeeds with the previous path.
     */
    @Override
    public Single<String> removeImageOfFood(final String keyOfFood) {
        final String firebaseId = mfirebaseDatabaseManager.getFirebaseUserId();
        if(firebaseId == null){
            return Single.just(null);
        }
        final DatabaseReference userFoods = getUserFoodsTable(firebaseId);
        return Single.create(new Single.OnSubscribe<String>() {
            @Override
            public void call(final SingleSubscriber<? super String> singleSubscriber) {

                userFoods.
                        child(keyOfFood).
                        child(IMAGE_URL_CHILD).
                        addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot == null || dataSnapshot.getValue() == null) {
                            singleSubscriber.onSuccess(null);
                        }
                        final String value = dataSnapshot.getValue(String.class);
                        userFoods.child(keyOfFood).
                                child(IMAGE_URL_CHILD).
                                removeEventListener(this);
                        setImageUrlOfFood(firebaseId, keyOfFood, "");
                        singleSubscriber.onSuccess(value);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A cancelled read also succeeds with null rather than failing.
                        singleSubscriber.onSuccess(null);
                    }
                });

            }
        });
    }

    /**
     * Removes the user's entire foods node, every food at once, when the id arrives.
     */
    public void eraseAllFood() {
        mfirebaseDatabaseManager.getFirebaseUser().subscribe(new Action1<String>() {
            @Override
            public void call(String firebaseUserId) {
                getUserFoodsTable(firebaseUserId).removeValue();
            }
        });
    }

    private List<CarbsEntity> convertDataSnapshotToEntityList(DataSnapshot dataSnapshot) {

        // The initial capacity comes from the child count, cast to int.
        List<CarbsEntity> carbsEntityList = new ArrayList<>((int) dataSnapshot.getChildrenCount());

        for (DataSnapshot child : dataSnapshot.getChildren()) {
            CarbsEntity carbsEntityFromChild = convertDataSnapshotToSingleEntity(child);
            // Children that fail to parse are skipped, so the list can be shorter than the child
            // count.
            if (carbsEntityFromChild != null) {
                carbsEntityList.add(carbsEntityFromChild);
            }
        }
        return carbsEntityList;
    }

    /**
     * A stored node wraps the food: its fields sit under "data", while the favorite flag and
     * modification time sit at the top level. The entity is parsed from "data" and then given
     * those two values. A null or non-map value, or a non-object "data", fails a cast; Gson may
     * also throw on malformed input. Both cases are logged and return null, and a node without
     * "data" also yields null.
     */
    private CarbsEntity convertDataSnapshotToSingleEntity(DataSnapshot dataSnapshot) {
        Gson gson = CarbsConversionTools.getSpecialCarbGsonForCarbsEntity();
        try {
            JsonObject jsonObject = (JsonObject) gson.toJsonTree((Map) dataSnapshot.getValue());
            CarbsEntity carbsEntity = gson.fromJson((JsonObject) jsonObject.get("data"), CarbsEntity.class);
            DataModelBackwardCompatibility pureData = gson.fromJson(jsonObject, DataModelBackwardCompatibility.class);
            if(carbsEntity != null) {
                carbsEntity.setIsFavorite(pureData.getFavorite());
                carbsEntity.setModificationTime(pureData.getModifiedAt());
            }
            return carbsEntity;
        } catch (ClassCastException | JsonParseException e) {
            DarioUtils.logException("problem while parsing json of " + dataSnapshot.getValue(), e);
            return null;
        }
    }

    private JsonObject carbsEntityToDataModelJson(Gson gson, CarbsEntity entity) {
        // Mirrors the parse: the entity goes under data with the favorite flag beside it, and a
        // missing or empty modification time is replaced by the current time from TimeUtils, so
        // every written node carries a time.
        DataModelBackwardCompatibility dataModelBackwardCompatibility = new DataModelBackwardCompatibility();
        dataModelBackwardCompatibility.setFavorite(entity.getIsFavorite());
        dataModelBackwardCompatibility.setData(entity);
        String modificationTime = (entity.getModificationTime() == null || entity.getModificationTime().isEmpty()) ?
                TimeUtils.getCurrentTimeInGregorianCalendarUsLocal() : entity.getModificationTime();
        dataModelBackwardCompatibility.setModifiedAt(modificationTime);
        return (JsonObject) gson.toJsonTree(dataModelBackwardCompatibility, DataModelBackwardCompatibility.class);

    }

    /**
     * Wraps updateChildren in an Observable that emits true on success or false on failure and
     * then completes; a failure never reaches onError.
     */
    @NonNull
    private Observable<Boolean> getUpdateObservableForMap(final String firebaseId, final CarbsEntity entity, final Map<String, Object> mapOfKeysToUpdate) {
        return Observable.create(new Action1<Emitter<Boolean>>() {
            @Override
            public void call(final Emitter<Boolean> booleanEmitter) {
                Map<String, Object> map = new HashMap<>();

                // Only the keys of mapOfKeysToUpdate are used, each paired with the entity's
                // favorite flag, which matches the single "favorite" key that
                // updateFavoriteProperty passes.
                for (String key : mapOfKeysToUpdate.keySet()) {
                    map.put(key, entity.getIsFavorite());
                }

                String key = entity.getKEventPrototypeUID();

                getUserFoodsTable(firebaseId).child(key).updateChildren(map).
                        addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                booleanEmitter.onNext(true);
                                booleanEmitter.onCompleted();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        booleanEmitter.onNext(false);
                        booleanEmitter.onCompleted();
                    }
                });
            }
        }, Emitter.BackpressureMode.DROP);
    }


    /**
     * Writes to fileReferences/<key>/imageUrl, the location that getImagePathOfQuickCarb reads.
     */
    @Override
    public void addImagePathOfQuickCarb(final String keyOfFood, final String relativePathOfPicture) {
        mfirebaseDatabaseManager.getFirebaseUser().subscribe(new Action1<String>() {
            @Override
            public void call(String firebaseUserId) {
                getFileReferenceOfUser(firebaseUserId).
                        child(keyOfFood).
                        child(IMAGE_URL_CHILD).setValue(relativePathOfPicture);
            }
        });
    }


    /**
     * Synchronized with unregisterForFbEvents, so storing the id and attaching the listener cannot
     * interleave with a detach.
     */
    private synchronized void registerForFbFoodUpdates(String firebaseId) {
        firebaseIdOfFoodUpdates = firebaseId;
        getUserFoodsTable(firebaseId).
                addChildEventListener(foodChildEventListener);

    }

    /**
     * Detaches from the node of the id that registerForFbFoodUpdates attached to. With no id,
     * nothing is detached.
     */
    private synchronized void unregisterForFbEvents() {
        DarioUtils.logE("");
        String s = firebaseIdOfFoodUpdates;
        if(s != null) {
            getUserFoodsTable(s).removeEventListener(foodChildEventListener);
        }
    }

}
