/*
 * Keeps Firebase authentication in step with the app's own session state, and exposes the
 * signed-in Firebase user id and database references. The constructor registers this object as a
 * FirebaseAuth listener and subscribes to the session stream. On sign-in, it marks itself
 * authenticated if Firebase already has a user; otherwise it fetches an email and password from
 * the HTTP API on an io thread and signs in with them. On sign-out, it signs Firebase out and
 * cancels any pending fetch. Two BehaviorSubjects hold the shared state: one holds the
 * authenticated flag, and the other holds the current user id or null, which getFirebaseUser waits
 * on when no id is ready.
 */
package com.cynevia.darioandroid.database.firebase;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.cynevia.darioandroid.communication.DarioHttpApi;
import com.cynevia.darioandroid.communication.mapper.ServerResponseMapper;
import com.cynevia.darioandroid.user.activation.UserStateHolder;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.io.IOException;
import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

@Singleton
public class FirebaseDatabaseManager implements FirebaseAuth.AuthStateListener {

    /**
     * Replays its latest value to each new subscriber, so a late caller of
     * registerForFirebaseUserAuthComplete gets the last id, or null, at once.
     */
    private BehaviorSubject<String> userListenerNotifier = BehaviorSubject.create();
    /**
     * Carries the latest authenticated flag; onAuthStateChanged waits here for the first true
     * before it publishes a user id.
     */
    private BehaviorSubject<Boolean> signInListenerNotifier = BehaviorSubject.create();
    /**
     * Always equal to the last value pushed to signInListenerNotifier, because only
     * markAuthenticated and markNotAuthenticated write it.
     */
    private boolean isAuthenticated;
    /**
     * Handle of the credential fetch; null or unsubscribed means none is running, which is the
     * test that allows a new fetch.
     */
    private Subscription firebaseSignInCredentialProcessFromServer;

    @Inject
    public FirebaseDatabaseManager(final UserStateHolder userStateHolder, final DarioHttpApi mainHttpHandler) {
        listenToAuthStateChanges();
        userStateHolder.registerForSessionStateChanges()
            .subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean isSignedIn) {
                    if (isSignedIn) {
                        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                            markAuthenticated();
                        } else if (firebaseSignInCredentialProcessFromServer == null || firebaseSignInCredentialProcessFromServer.isUnsubscribed()) {
                            firebaseSignInCredentialProcessFromServer = Observable.fromCallable(new Callable<FirebaseUserData>() {
                                @Override
                                public FirebaseUserData call() throws Exception {
                                    try {
                                        // A blocking HTTP call; subscribeOn(Schedulers.io()) below
                                        // keeps it off the thread that emitted the session change.
                                        JsonObject responseObject = ServerResponseMapper.MapServerResponseToJsonDataObject(mainHttpHandler.getFirebaseCredentials());
                                        Gson gson = new Gson();
                                        return gson.fromJson(responseObject, FirebaseUserData.class);
                                    } catch (IOException e) {
                                        // Only the cause is logged, and null is returned, so the
                                        // success callback skips sign-in and just frees the
                                        // handle.
                                        DarioUtils.logException("exception in getFirebaseCredentials: ", e.getCause());
                                        return null;
                                    }
                                }
                            })
                                .subscribeOn(Schedulers.io())
                                .subscribe(new Action1<FirebaseUserData>() {
                                    @Override
                                    public void call(FirebaseUserData firebaseUserData) {
                                        if (firebaseUserData != null) {
                                            initRegistration(firebaseUserData);
                                        }
                                        // Unsubscribing marks the fetch as finished, so a later
                                        // session change can start a new one. A fast reply can
                                        // arrive before subscribe() has returned the field.
                                        if (firebaseSignInCredentialProcessFromServer != null) {
                                            firebaseSignInCredentialProcessFromServer.unsubscribe();
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        // Errors here, such as a Gson parse failure, are not
                                        // logged; the handle is only released so that a later
                                        // session change can retry.
                                        if (firebaseSignInCredentialProcessFromServer != null) {
                                            firebaseSignInCredentialProcessFromServer.unsubscribe();
                                        }
                                    }
                                });
                        }
                    } else {
                        // Firebase is touched only when it has a user; signOut then leads
                        // onAuthStateChanged to push a null id.
                        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                            FirebaseAuth.getInstance().signOut();
                            markNotAuthenticated();
                        }
                        // Stops a fetch still in flight, so that credentials arriving after
                        // sign-out cannot sign Firebase back in.
                        if (firebaseSignInCredentialProcessFromServer != null && !firebaseSignInCredentialProcessFromServer.isUnsubscribed()) {
                            firebaseSignInCredentialProcessFromServer.unsubscribe();
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Under the Rx contract, an error ends this subscription, so later session
                    // changes no longer reach this object.
                    DarioUtils.logException("exception when calling registerForSessionStateChanges: ", throwable);
                }
            });
    }

    private void listenToAuthStateChanges() {
        FirebaseAuth.getInstance().addAuthStateListener(this);
    }

    private void initRegistration(FirebaseUserData firebaseUserData) {
        // The completion callback calls markAuthenticated on success, which also releases any wait
        // set up in onAuthStateChanged.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(firebaseUserData.getFirebase_email(), firebaseUserData.getFirebase_password())
            .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        markAuthenticated();
                        DarioUtils.log("signInWithEmail:success");
                    } else {
                        markNotAuthenticated();
                        DarioUtils.log("signInWithEmail:failure" + task.getException());
                    }
                }
            });
    }

    private void markNotAuthenticated() {
        isAuthenticated = false;
        signInListenerNotifier.onNext(false);
    }

    private void markAuthenticated() {
        isAuthenticated = true;
        signInListenerNotifier.onNext(true);
    }

    /**
     * Turns on offline disk persistence; Firebase accepts this only before any other use of the
     * database instance, so call it before getDatabase.
     */
    public void initialize() {
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
    }

    public DatabaseReference getDatabase(String path, String pushId) {
        // A non-empty pushId is appended as a child: path "a/b" with pushId "x" gives "a/b/x",
        // while a null or "" pushId gives "a/b".
        if (pushId != null && !pushId.isEmpty()) {
            DatabaseReference databaseReferencePush = FirebaseDatabase.getInstance().getReference(path).child(pushId);
            return databaseReferencePush;
        } else {
            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference(path);
            return databaseReference;
        }
    }

    public String getFirebaseUserId() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // Callers get either null or a non-empty uid, never an empty string.
        if (firebaseUser == null) {
            return null;
        }
        if (firebaseUser.getUid().isEmpty()) {
            return null;
        } else {
            return FirebaseAuth.getInstance().getCurrentUser().getUid();
        }
    }

    public Observable<String> getFirebaseUser() {
        String firebaseUserId = getFirebaseUserId();
        // With no id yet, this waits for the first non-empty id and completes after it; it never
        // completes if none arrives.
        if (firebaseUserId == null || firebaseUserId.isEmpty()) {
            return registerForFirebaseUserAuthComplete()
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String firebaseUserId) {
                        return firebaseUserId != null && !firebaseUserId.isEmpty();
                    }
                })
                .take(1);
        } else if (isAuthenticated) {
            return Observable.just(firebaseUserId);
        } else {
            return registerForFirebaseUserAuthComplete()
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String firebaseUserId) {
                        return firebaseUserId != null && !firebaseUserId.isEmpty();
                    }
                })
                .take(1);
        }
    }

    public Observable<String> registerForFirebaseUserAuthComplete() {
        // Drops repeats of the same value: "u1" pushed twice reaches a subscriber once, while null
        // followed by "u1" passes both.
        return userListenerNotifier.distinctUntilChanged();
    }

    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        // A present user is published immediately only if this object is already authenticated;
        // otherwise publishing waits for the first true on signInListenerNotifier.
        if (firebaseAuth.getCurrentUser() != null) {
            if (isAuthenticated) {
                userListenerNotifier.onNext(getFirebaseUserId());
            } else {
                // Each such call adds a one-shot subscription that take(1) ends after the first
                // true; a true that is already stored is replayed at once.
                signInListenerNotifier
                    .subscribeOn(Schedulers.immediate())
                    .filter(new Func1<Boolean, Boolean>() {
                        @Override
                        public Boolean call(Boolean isDarioInitCompleted) {
                            return isDarioInitCompleted;
                        }
                    })
                    .take(1)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean isDarioInitCompleted) {
                            userListenerNotifier.onNext(getFirebaseUserId());
                        }
                    });
            }
        } else {
            // Null tells subscribers that there is no user; getFirebaseUser filters it out, so its
            // callers keep waiting.
            userListenerNotifier.onNext(null);
        }
    }
}
