/*
 * Moves the user's Couchbase data into Firebase once, coordinated through static state shared by
 * all callers. startMigrationIfNeeded acts only in IDLE and only with a stored Couch access token;
 * it switches to MIGRATING, waits for the Firebase user id, then reads
 * user_flags/<id>/importFinished once. When that flag is absent, local Couch records, if there are
 * any, are converted first, then a Couch replication runs, its data is converted again, and the
 * flag is set to the current epoch time. Each Rx subscription is added to one
 * CompositeSubscription, which stopMigrationIfNeeded clears in MIGRATING while also detaching the
 * flag listener and stopping the converters.
 */
package com.cynevia.darioandroid.couchdb;

import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.database.firebase.FirebaseDatabaseManager;
import com.cynevia.darioandroid.fragments.entry.activities.CouchToFirebaseActivityConverter;
import com.cynevia.darioandroid.fragments.entry.carbs.CouchToFirebaseFoodConverter;
import com.cynevia.darioandroid.utils.DarioDateUtils;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.avatar.CouchToFirebaseProfileConverter;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CouchMigrationUseCase {

    /**
     * One container holds every subscription of the current run, so a single clear cancels the
     * whole migration.
     */
    private static CompositeSubscription allMigrationSubscription = new CompositeSubscription();

    private CouchMigrationUseCase() {
    }

    public static void startMigrationIfNeeded() {
        // Dispatches on the current state: only IDLE can begin a run, so repeated calls while
        // MIGRATING do nothing.
        migrationState.startMigration();
    }

    public static void stopMigrationIfNeeded() {
        migrationState.stopAll();
    }

    private static STATE migrationState = STATE.IDLE;

    /**
     * Turns a Firebase value listener into a one-shot read by removing it after its first
     * callback. Its fields are static, so only one registration is tracked at a time, whichever
     * instance started it.
     */
    static class FirebaseDatabaseRegistrationHolder {
        interface FirebaseResponse {
            void onUserShouldMigrate();
            void onUserAlreadyMigrated();
            void onError();
        }
        enum FBCALL_STATE {
            NOTHING, WAITING_FOR_VALUE,
        }

        private static FBCALL_STATE state = FBCALL_STATE.NOTHING;
        private static DatabaseReference dbOfUserFlagImportFinished;
        private static ValueEventListener valueEventListener;

        static FBCALL_STATE getState() {
            return state;
        }

        void stop() {
            // Detaching only while waiting ensures no late callback fires after a stop.
            if (state == FBCALL_STATE.WAITING_FOR_VALUE) {
                if (dbOfUserFlagImportFinished != null) {
                    dbOfUserFlagImportFinished.removeEventListener(valueEventListener);
                }
                state = FBCALL_STATE.NOTHING;
            }
        }

        void start(final DatabaseReference dbOfUserFlagImportFinished, final FirebaseResponse response) {
            state = FBCALL_STATE.WAITING_FOR_VALUE;
            FirebaseDatabaseRegistrationHolder.dbOfUserFlagImportFinished = dbOfUserFlagImportFinished;
            valueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(final DataSnapshot dataSnapshot) {
                    // State is reset and the listener removed before the response runs, so no
                    // second callback follows.
                    state = FBCALL_STATE.NOTHING;
                    dbOfUserFlagImportFinished.removeEventListener(this);
                    // A null value means no importFinished flag has been written yet.
                    if (dataSnapshot.getValue() == null) {
                        response.onUserShouldMigrate();
                    } else {
                        response.onUserAlreadyMigrated();
                    }
                }

                @Override
                public void onCancelled(final DatabaseError databaseError) {
                    response.onError();
                    dbOfUserFlagImportFinished.removeEventListener(this);
                    state = FBCALL_STATE.NOTHING;
                }
            };

            dbOfUserFlagImportFinished.addValueEventListener(valueEventListener);
        }
    }

    /**
     * Kept static so stopMigrationProcess can halt conversions still in flight; each conversion
     * pass replaces them.
     */
    private static CouchToFirebaseFoodConverter couchConverter;
    private static CouchToFirebaseActivityConverter activityConverter;
    private static CouchToFirebaseProfileConverter profileImageConverted;

    private static FirebaseDatabaseRegistrationHolder firebaseDatabaseRegistrationHolderForUserFlag;

    private static void stopMigrationProcess() {
        if (firebaseDatabaseRegistrationHolderForUserFlag != null) {
            firebaseDatabaseRegistrationHolderForUserFlag.stop();
        }
        if (allMigrationSubscription != null && !allMigrationSubscription.isUnsubscribed()) {
            // clear unsubscribes the children but, unlike unsubscribe, leaves the container usable
            // for the next run.
            allMigrationSubscription.clear();
        }
        if (couchConverter != null) {
            couchConverter.stopAllImmediately();
        }
        if (profileImageConverted != null) {
            profileImageConverted.stopAllImmediately();
        }
        if (activityConverter != null) {
            activityConverter.stopAllImmediately();
        }
        setMigrationState(STATE.IDLE);
    }

    /**
     * Each constant implements both operations, giving a two-state machine for the whole process.
     */
    enum STATE {

        IDLE {
            @Override
            void startMigration() {
                // TextUtils.isEmpty is true for both null and "", so migration starts only with a
                // stored token.
                if (!TextUtils.isEmpty(Dario.getInstance().getPreferences().getCDBAccessToken())) {
                    CouchMigrationUseCase.beginMigration();
                }
            }

            @Override
            void stopAll() {

            }
        }, MIGRATING {
            @Override
            void stopAll() {
                CouchMigrationUseCase.stopMigrationProcess();
            }

            @Override
            void startMigration() {
            }
        };


        abstract void startMigration();

        abstract void stopAll();
    }

    private static void beginMigration() {
        final FirebaseDatabaseManager firebaseDatabaseManager = Dario.getInstance().getAppComponent().getFirebaseDatabaseManager();
        // Without a Firebase manager nothing starts and the state stays IDLE.
        if (firebaseDatabaseManager == null) {
            return;
        }
        // The state becomes MIGRATING before subscribing, so overlapping start calls are ignored.
        setMigrationState(STATE.MIGRATING);
        addToSubscriptions(firebaseDatabaseManager.getFirebaseUser()
                .timeout(60, TimeUnit.MINUTES)
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String userid) {
                        if (userid == null || userid.isEmpty()) {
                            return;
                        }
                        // For user "abc" this points at user_flags/abc/importFinished.
                        final DatabaseReference dbOfUserFlagImportFinished = firebaseDatabaseManager
                                .getDatabase("user_flags", userid)
                                .child(IMPORT_FINISHED);

                        firebaseDatabaseRegistrationHolderForUserFlag = new FirebaseDatabaseRegistrationHolder();
                        firebaseDatabaseRegistrationHolderForUserFlag.start(dbOfUserFlagImportFinished, new FirebaseDatabaseRegistrationHolder.FirebaseResponse() {
                            @Override
                            public void onUserShouldMigrate() {
                                startMigration(dbOfUserFlagImportFinished);
                            }

                            @Override
                            public void onUserAlreadyMigrated() {
                                setMigrationState(STATE.IDLE);
                            }

                            @Override
                            public void onError() {
                                setMigrationState(STATE.IDLE);
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        setMigrationState(STATE.IDLE);
                        DarioUtils.logException("error while registering to firebase ",throwable);
                    }
                }));
    }


    private static final String IMPORT_FINISHED = "importFinished";

    private static void addToSubscriptions(Subscription subscribe) {
        allMigrationSubscription.add(subscribe);
    }

    private static void setMigrationState(final STATE state) {
        DarioUtils.log("from " + migrationState + " to " + state);
        migrationState = state;
    }

    private static void startMigration(final DatabaseReference dbOfUserFlagImportFinished) {
        // Records already in the local Couch store are converted before replication; with zero
        // records the process goes straight to replication.
        if (CDBDatabase.getInstance().getNumberOfRecordsInCdb() > 0) {
            migrateDataFromCouchToFirebase(new Runnable() {
                @Override
                public void run() {
                    pullCouchDataAndMigrate(dbOfUserFlagImportFinished);
                }
            });
        } else {
            pullCouchDataAndMigrate(dbOfUserFlagImportFinished);
        }

    }

    private static void pullCouchDataAndMigrate(final DatabaseReference dbOfUserFlagImportFinished) {
        final Subscription couchSyncSub = CDBDatabase.getInstance()
                .startReplicationAndGetNotifiedOnFinished(false)
                .take(1)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        DarioUtils.logI("couch sync result " + aBoolean);
                        if (aBoolean) {
                            migrateDataFromCouchToFirebase(new Runnable() {
                                @Override
                                public void run() {
                                    if (dbOfUserFlagImportFinished != null) {
                                        // Writing a non-null epoch value makes later runs take the
                                        // already-migrated path.
                                        dbOfUserFlagImportFinished.setValue(DarioDateUtils.getCurrentTimeInEpoch());
                                        setMigrationState(STATE.IDLE);
                                    }
                                }
                            });
                        } else {
                            // A failed replication returns to IDLE without writing the flag, so
                            // the next start tries again.
                            setMigrationState(STATE.IDLE);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DarioUtils.logException("problem during couch migration we shall try again on next startup", throwable);
                        setMigrationState(STATE.IDLE);
                    }
                });

        allMigrationSubscription.add(couchSyncSub);
    }

    private static void migrateDataFromCouchToFirebase(final Runnable mRunMeOnMigrationFinished) {
        couchConverter = new CouchToFirebaseFoodConverter();

        activityConverter = new CouchToFirebaseActivityConverter();
        profileImageConverted = new CouchToFirebaseProfileConverter();
        // concat subscribes to each source only after the previous one completes, so food, then
        // profile, then activities run in turn on the IO scheduler; take(1) makes each finish
        // after its first item.
        Subscription subscribe = Observable.concat(
                couchConverter.syncFood().take(1),
                profileImageConverted.syncProfile().take(1),
                activityConverter.syncActivities().take(1))
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        DarioUtils.logE("on next called, this does nothing actually");

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DarioUtils.logException("couch migration failed ",throwable);
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        // The runnable runs only after all three conversions have completed.
                        DarioUtils.logE("couch migration finished");
                        mRunMeOnMigrationFinished.run();
                    }
                });

        allMigrationSubscription.add(subscribe);
    }
}
