/*
 * Keeps the profile image URL under users/<id>/imageUrl in the Firebase Realtime Database and
 * exposes it as a shared stream. The first subscriber opens a subscription to the auth stream. A
 * signed-in id attaches one value listener, while a null or empty id, or an auth error, detaches
 * it. Values flow from the listener into a BehaviorSubject, so late subscribers get the latest
 * model at once. When the subscriber count falls back to zero, the listener and the auth
 * subscription are released.
 */
package com.cynevia.darioandroid.utils.avatar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.cynevia.darioandroid.database.firebase.FirebaseDatabaseManager;
import com.cynevia.darioandroid.fileReferenceModel.FileReferenceModel;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.ImageUtils;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

class AddAndGetProfileImageGatewayFromFirebase implements IAddAndGetProfileImageGateway {

    private static final String PROFILE_IMAGE = "imageUrl";

    private final FirebaseDatabaseManager mFirebaseDatabaseManager;
    private String firebaseId;
    /**
     * Replays the last model, which may be null, to each new subscriber. Once onCancelled
     * completes it, it emits no more values.
     */
    private BehaviorSubject<FileReferenceModel> profilePicNotifier = BehaviorSubject.create();
    /**
     * Counts active subscriptions to the stream. Listeners are opened on the step from 0 to 1 and
     * closed on the step from 1 to 0.
     */
    private int subscribers = 0;
    private Subscription subscribtionToFirebaseAuth;


    public AddAndGetProfileImageGatewayFromFirebase(FirebaseDatabaseManager firebaseDatabaseManager) {
        mFirebaseDatabaseManager = firebaseDatabaseManager;
    }

    @Override
    public Observable<FileReferenceModel> getProfileImageFileReferenceModel() {
        return profilePicNotifier
                .doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        subscribers--;
                        if (subscribers == 0) {
                            closeSubscribtionsAndDbListeners();
                        }
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // The check runs before the increment, so only the first subscriber opens
                        // the auth subscription and the listener.
                        if (subscribers == 0) {
                            openSubscribtionsAndDbListeners();
                        }
                        subscribers++;
                    }
                });
    }

    private void closeSubscribtionsAndDbListeners() {
        // Acts only while the auth subscription is still live, so a repeated close does nothing.
        if (subscribtionToFirebaseAuth != null && !subscribtionToFirebaseAuth.isUnsubscribed()) {
            stoptListeningToFbEvents();
            subscribtionToFirebaseAuth.unsubscribe();
        }
    }

    void openSubscribtionsAndDbListeners() {
        DarioUtils.logE("registerForFirebaseUserAuthComplete");
        // Overwrites the previous subscription reference. Each id the auth stream emits either
        // starts or stops the database listener.
        subscribtionToFirebaseAuth = mFirebaseDatabaseManager.registerForFirebaseUserAuthComplete()
                .subscribe(new Action1<String>() {
                               @Override
                               public void call(String userId) {
                                   if (userId == null || userId.isEmpty()) {
                                       stoptListeningToFbEvents();
                                   } else {
                                       DarioUtils.logE("new ref from FB");
                                       startListeningToFbEvents(userId);
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable error) {
                                stoptListeningToFbEvents();
                            }
                        });
    }

    private DatabaseReference getUserProfileImageDatabaseReference(String userId) {
        return mFirebaseDatabaseManager.getDatabase("users", userId).child(PROFILE_IMAGE);
    }

    /**
     * Prevents the same listener from being attached twice. A different user id that arrives while
     * listening is ignored until a stop happens.
     */
    private volatile boolean listeningToFbEvent = false;

    private void startListeningToFbEvents(String userId) {
        if (listeningToFbEvent) {
            return;
        }
        listeningToFbEvent = true;
        // Saved so the stop path can detach from the same node even if the auth id has since
        // changed.
        firebaseId = userId;
        getUserProfileImageDatabaseReference(userId).addValueEventListener(listenerOfFirebaseChangeEvents);
    }

    private void stoptListeningToFbEvents() {
        if (!listeningToFbEvent) {
            return;
        }
        listeningToFbEvent = false;

        // Detaches from the node of the id that was passed to startListeningToFbEvents.
        if (firebaseId != null) {
            getUserProfileImageDatabaseReference(firebaseId).removeEventListener(listenerOfFirebaseChangeEvents);
        }
    }

    private final ValueEventListener listenerOfFirebaseChangeEvents = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {

            // A missing node or null value emits null, which tells subscribers there is no image.
            if (snapshot != null && snapshot.getValue() != null) {
                DarioUtils.logE("new ref in firebase " + snapshot);

                FileReferenceModel fileReferenceModel = FileReferenceModel.createFileReferenceModel(PROFILE_IMAGE, snapshot.getValue(String.class));
                // A local path whose file no longer exists is dropped without emitting, so
                // subscribers keep the previous model.
                if (ImageUtils.isPathLocalButFileDoesNotExistsInDisk(fileReferenceModel.getRef())) {
                    return;
                }

                profilePicNotifier.onNext(fileReferenceModel);
            } else {
                profilePicNotifier.onNext(null);
                DarioUtils.logE("empty snapshot");
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // On cancellation the stream emits null and then completes, which ends it for current
            // and future subscribers.
            profilePicNotifier.onNext(null);
            profilePicNotifier.onCompleted();
        }
    };

    @Override
    public FileReferenceModel saveProfileImagePath(final String absolutepath) {
        // The model is returned at once. The write happens whenever getFirebaseUser emits an id,
        // and subscribers see it only through the value listener.
        final FileReferenceModel fileReferenceModel = FileReferenceModel.createFileReferenceModel(PROFILE_IMAGE, absolutepath);
        mFirebaseDatabaseManager
                .getFirebaseUser()
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(final String userId) {
                        DatabaseReference userProfileImageDatabaseReference = getUserProfileImageDatabaseReference(userId);
                        userProfileImageDatabaseReference.setValue(absolutepath);

                    }
                });
        return fileReferenceModel;
    }

    @Override
    public void removeProfileImagePath() {
        // Removing the node makes an active listener receive an empty snapshot, which emits null
        // to subscribers.
        mFirebaseDatabaseManager
                .getFirebaseUser()
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(final String userId) {
                        DatabaseReference userProfileImageDatabaseReference = getUserProfileImageDatabaseReference(userId);
                        userProfileImageDatabaseReference.removeValue();
                    }
                });
    }

    /**
     * Overload that writes the ref of an existing model for the current user and returns nothing.
     */
    public void saveProfileImagePath(FileReferenceModel fileReferenceModel) {
        final String profileImageUrl = fileReferenceModel.getRef();
        mFirebaseDatabaseManager
                .getFirebaseUser()
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String userId) {
                        getUserProfileImageDatabaseReference(userId).setValue(profileImageUrl);
                    }
                });
    }
}
