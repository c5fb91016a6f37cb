/*
 * Copies recent-food data from the CouchDB gateway into the Firebase gateway. syncFood first
 * copies every quick-carb image reference, then finds the foods whose prototype UID is absent from
 * Firebase, saves each one and attaches its image path. The two stages run in order via concat,
 * each logs and swallows upstream errors, and the returned Observable emits no items, only
 * completion. stopAllImmediately sets a flag that both stages check before each batch or food,
 * which ends them early.
 */
package com.cynevia.darioandroid.fragments.entry.carbs;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.fileReferenceModel.FileReferenceModel;
import com.cynevia.darioandroid.fragments.entry.carbs.model.CarbsEntity;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public class CouchToFirebaseFoodConverter {

    /**
     * Written by stopAllImmediately and read by both takeWhile steps in syncFood; once it is true,
     * no further list or food is processed.
     */
    private boolean stopper = false;
    private final RecentFoodsGatewayCouchDbImpl couchDbGateway;
    private final RecentFoodsGatewayFirebaseImpl firebaseDbGateway;

    /**
     * Both gateways are built up front; the Firebase one takes the user state manager and the
     * Firebase database manager from the app component.
     */
    public CouchToFirebaseFoodConverter() {
        this.couchDbGateway = new RecentFoodsGatewayCouchDbImpl();
        this.firebaseDbGateway = new RecentFoodsGatewayFirebaseImpl(
                Dario.getInstance().getAppComponent().getUserStateManager(),
                Dario.getInstance().getAppComponent().getFirebaseDatabaseManager()
        );
    }

    public Observable<Void> syncFood() {

        Observable<Void> imageRefObservable =
                couchDbGateway.getAllQuickCarbsReferences()
                        .takeWhile(new Func1<List<FileReferenceModel>, Boolean>() {
                            @Override
                            public Boolean call(List<FileReferenceModel> filesReferenceModelList) {
                                synchronized (this) {
                                    return !stopper;
                                }
                            }
                        })
                        .flatMap(new Func1<List<FileReferenceModel>, Observable<Void>>() {
                            @Override
                            public Observable<Void> call(List<FileReferenceModel> filesReferenceModelList) {

                                // Each reference is written under its own id, and the result of
                                // addImagePathOfQuickCarb is not used here.
                                for (FileReferenceModel fileReferenceModel : filesReferenceModelList) {
                                    firebaseDbGateway.addImagePathOfQuickCarb(fileReferenceModel.getId(), fileReferenceModel.getRef());
                                }
                                return Observable.just(null);
                            }
                        })
                        .onErrorResumeNext(new Func1<Throwable, Observable<? extends Void>>() {
                            @Override
                            public Observable<? extends Void> call(Throwable throwable) {
                                DarioUtils.logException("getAllQuickCarbsReferences throw an exception while"
                                        + " fetching data", throwable);
                                return Observable.just((Void) null);
                            }
                        }).ignoreElements();


        // Foods present in CouchDB but not yet in Firebase are copied over together with their image paths
        Observable<Void> foodObservable = Observable.zip(firebaseDbGateway.getFoodList(), couchDbGateway.getFoodList(),
                new Func2<List<CarbsEntity>, List<CarbsEntity>, List<CarbsEntity>>() {
                    @Override
                    public List<CarbsEntity> call(List<CarbsEntity> firebaseList, List<CarbsEntity> couchDBList) {
                        // Example: Firebase UIDs {a, b} and CouchDB UIDs {a, c} give a difference
                        // of [c]; if c appears twice in CouchDB, both copies are kept.
                        List<CarbsEntity> difference = new ArrayList<>();
                        Set<String> uidsInFirebase = Collections.synchronizedSet(new LinkedHashSet<String>());
                        for (CarbsEntity carbsEntity : firebaseList) {
                            uidsInFirebase.add(carbsEntity.getKEventPrototypeUID());
                        }
                        for (CarbsEntity carbsEntity : couchDBList) {
                            if (!uidsInFirebase.contains(carbsEntity.getKEventPrototypeUID())) {
                                difference.add(carbsEntity);
                            }
                        }
                        return difference;
                    }
                })
                .flatMap(new Func1<List<CarbsEntity>, Observable<CarbsEntity>>() {
                    @Override
                    public Observable<CarbsEntity> call(List<CarbsEntity> carbsEntities) {
                        // Flattens the difference so the stop check and the save happen one food
                        // at a time.
                        return Observable.from(carbsEntities);
                    }
                })
                .takeWhile(new Func1<CarbsEntity, Boolean>() {
                    @Override
                    public Boolean call(CarbsEntity carbsEntity) {
                        synchronized (this) {
                            return !stopper;
                        }
                    }
                })
                .flatMap(new Func1<CarbsEntity, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(final CarbsEntity carbsEntity) {
                        // Foods with a null or empty prototype UID are skipped by emitting null
                        // instead of being saved.
                        if (carbsEntity.getKEventPrototypeUID() != null &&
                                !carbsEntity.getKEventPrototypeUID().isEmpty()) {
                            // The save and the CouchDB image lookup are zipped, so the new
                            // Firebase id and the file reference arrive together.
                            return Observable.zip(firebaseDbGateway.saveFoodItem(carbsEntity),
                                    couchDbGateway.getImagePathOfFood(carbsEntity.getKEventPrototypeUID()),
                                    new Func2<String, FileReferenceModel, Void>() {
                                        @Override
                                        public Void call(String fireId, FileReferenceModel fileReferenceModel) {
                                            // An image path is attached only when the reference
                                            // exists and has a non-empty id; its ref, not its id,
                                            // becomes the stored path.
                                            if (fileReferenceModel != null && fileReferenceModel.getId() != null &&
                                                    !fileReferenceModel.getId().isEmpty()) {
                                                firebaseDbGateway.addImagePathOfFood(fireId, fileReferenceModel.getRef());
                                            }
                                            return null;
                                        }
                                    });
                        } else {
                            return Observable.just(null);
                        }
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends Void>>() {
                    @Override
                    public Observable<? extends Void> call(Throwable throwable) {
                        DarioUtils.logException("getFoodList ", throwable);
                        return Observable.just((Void) null);
                    }
                }).ignoreElements();

        // concat subscribes to the food stage only after the image stage completes.
        return Observable.concat(imageRefObservable, foodObservable);
    }

    /**
     * Only flips the flag: work already inside a flatMap continues, and the next takeWhile check
     * ends its stream.
     */
    public void stopAllImmediately() {
        synchronized (this) {
            stopper = true;
        }
    }
}
