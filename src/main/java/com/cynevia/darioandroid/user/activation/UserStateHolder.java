/*
 * Tracks whether a user session exists and whether the user is active, and exposes both as Rx
 * streams. A session is a UserComponent built around a DBAdapter. The constructor subscribes to DB
 * lifecycle events: a live DB opens the session and rewires the activation repo's user-active
 * stream into mIsUserActiveNotifier. A dead DB pushes false and closes the session. Login and
 * logout events from the event bus also open and close the session. mIsSessionStarted is not set
 * directly; it follows the session subject through an internal subscription, and isSessionOpened
 * reads it to keep start and close idempotent.
 */
package com.cynevia.darioandroid.user.activation;

import android.support.annotation.NonNull;
import android.util.Log;

import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.crosslibtools.eventBus.DarioEventBus;
import com.cynevia.darioandroid.dagger2.components.UserComponent;
import com.cynevia.darioandroid.dagger2.modules.UserModule;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.DBAdapterLifeCycleEvent;
import com.cynevia.darioandroid.eventBusEvents.LogOutFromAppEvent;
import com.cynevia.darioandroid.fragments.registration.getstarted.login.EventBusEvents.EventLoginSuccessful;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

@Singleton
public class UserStateHolder {


    private final DarioPreferences mPrefs;
    /**
     * Null whenever no session is open; rebuilt from mUserComponentBuilder on each session start.
     */
    private UserComponent mUserComponent;
    private final UserComponent.Builder mUserComponentBuilder;
    /**
     * Written only by the internal subscriber on the session subject and read inside synchronized
     * isSessionOpened, hence volatile.
     */
    private volatile boolean mIsSessionStarted;

    /**
     * BehaviorSubject replays the latest value to each new subscriber, so a late listener still
     * learns the current user-active state.
     */
    private final BehaviorSubject<Boolean> mIsUserActiveNotifier = BehaviorSubject.create();
    private final BehaviorSubject<Boolean> mIsSessionActiveNotifier = BehaviorSubject.create();

    /**
     * Holds the current repo subscription so it can be dropped before a new DB's repo is
     * subscribed or when the DB dies.
     */
    private Subscription mUserActiveChangesInRepoSubscription;
    /**
     * Set only when a live DB event arrives; isUserActive treats null as not active.
     */
    private UserActivationRepo mUserActivationRepo;
    private UserMetaDataHolder mUserMetaData;

    /**
     * Returns the holder captured at the last session start, which close does not clear;
     * getUserMetaData instead reads the live component and returns null without a session.
     */
    public UserMetaDataHolder getmUserMetaData() {
        return mUserMetaData;
    }

    @Inject
    public UserStateHolder(DarioPreferences prefs, UserComponent.Builder builder) {
        DarioUtils.log("new UserStateHolder");
        mPrefs = prefs;
        DarioEventBus.getInstance().register(this);
        mUserComponentBuilder = builder;

        // Wired before the DB subscription so a session opened by the first lifecycle event
        // already updates mIsSessionStarted.
        registerForSessionUpdatesInternally();

        DBAdapter.registerForDbLifecycleEvents().subscribe(new Action1<DBAdapterLifeCycleEvent>() {
                                                               @Override
                                                               public void call(final DBAdapterLifeCycleEvent lifeCycleEvent) {

                                                                   DarioUtils.log("new DBAdapterLifeCycleEvent, db is alive == " + lifeCycleEvent.isAlive());

                                                                   // A dead DB, a missing reference or a cleared
                                                                   // weak-style reference are all handled as the DB
                                                                   // going away.
                                                                   if ((!lifeCycleEvent.isAlive())
                                                                           || lifeCycleEvent.db() == null
                                                                           || lifeCycleEvent.db().get() == null) {
                                                                       // Dropped first so no later value from the old repo
                                                                       // follows the false pushed below.
                                                                       unSubscribeFromUserActiveChangeUpdatesFromRepoIfSubscribed();

                                                                       mIsUserActiveNotifier.onNext(false);
                                                                       // right after we notified , we can kill the session.
                                                                       closeUserSession();

                                                                   } else {

                                                                       if (lifeCycleEvent.db() == null) {
                                                                           throw new RuntimeException("new DB without a db??? what is this s???");
                                                                       }

                                                                       Log.d("Inbox", "new UserStateHandler");
                                                                       startUserSession(lifeCycleEvent.db().get());
                                                                       // If the session was already open, startUserSession
                                                                       // returned early and the repo comes from the
                                                                       // existing component.
                                                                       mUserActivationRepo = mUserComponent.getUserActivationRepo();

                                                                       // Without this, each live event would add another
                                                                       // subscription and the notifier would get duplicate
                                                                       // values.
                                                                       unSubscribeFromUserActiveChangeUpdatesFromRepoIfSubscribed();
                                                                       mUserActiveChangesInRepoSubscription = mUserActivationRepo.registerForUserActiveChangesInDb()
                                                                               .subscribe(new Action1<Boolean>() {
                                                                                              @Override
                                                                                              public void call(final Boolean isUserActive) {
                                                                                                  DarioUtils.log("isUserActive called" + isUserActive);
                                                                                                  mIsUserActiveNotifier.onNext(isUserActive);
                                                                                              }
                                                                                          },
                                                                                       new Action1<Throwable>() {
                                                                                           @Override
                                                                                           public void call(final Throwable throwable) {
                                                                                               DarioUtils.logException("exception in call: ", throwable);

                                                                                           }
                                                                                       }
                                                                               );
                                                                   }
                                                               }
                                                           }

        );
    }

    /**
     * Idempotent: a second call while open keeps the current component. Example: a live DB event
     * calls this, onNext(true) makes the internal subscriber set mIsSessionStarted, and a login
     * event that follows returns at the guard.
     */
    private synchronized void startUserSession(@NonNull final DBAdapter db) {

        if (isSessionOpened()) {
            return;
        }

        // A fresh UserModule binds the user-scoped graph to the given DB, so each session gets its
        // own component.
        mUserComponent = mUserComponentBuilder.sessionModule(new UserModule(db)).build();
        this.mUserMetaData = mUserComponent.getUserMetaDataHolder();
        mIsSessionActiveNotifier.onNext(true);
    }

    /**
     * Emitting false through the subject resets mIsSessionStarted, so a later start rebuilds the
     * component.
     */
    private synchronized void closeUserSession() {
        if (!isSessionOpened()) {
            return;
        }
        DarioUtils.log("");
        mUserComponent = null;
        mIsSessionActiveNotifier.onNext(false);

    }

    private void unSubscribeFromUserActiveChangeUpdatesFromRepoIfSubscribed() {
        if (mUserActiveChangesInRepoSubscription != null && !mUserActiveChangesInRepoSubscription.isUnsubscribed()) {
            mUserActiveChangesInRepoSubscription.unsubscribe();
        }
    }

    /**
     * Logged in means a non-empty email plus either a non-empty user hash or a non-empty user id;
     * for example email set, hash empty, id set gives true.
     */
    public boolean isUserLoggedIn() {
        return !mPrefs.getEmail().isEmpty() && (!mPrefs.getUserHash().isEmpty() || !mPrefs.getUserId().isEmpty());
    }

    /**
     * Combines the stored login check with the repo's own answer; before any live DB event the
     * repo is null and this is false.
     */
    public boolean isUserActive() {
        return isUserLoggedIn() && mUserActivationRepo != null && mUserActivationRepo.isUserActive();
    }

    /**
     * Passes every value through, repeats included; only the session stream is de-duplicated.
     */
    public Observable<Boolean> registerForUserActiveStateChanges() {
        return mIsUserActiveNotifier.asObservable();
    }

    /**
     * distinctUntilChanged applies per subscriber, so repeated true or false emissions reach each
     * listener only once in a row.
     */
    public Observable<Boolean> registerForSessionStateChanges() {
        return mIsSessionActiveNotifier.asObservable().distinctUntilChanged();
    }

    public UserComponent getUserComponent() {
        return mUserComponent;
    }

    @Subscribe
    public void logOutFromAppEventFromEventBus(final LogOutFromAppEvent logOutFromAppEvent) {
        DarioUtils.log("");
        closeUserSession();
    }

    @Subscribe
    public void loginSuccessEventFromEventBus(final EventLoginSuccessful eventLoginSuccessful) {
        Log.d("Inbox", "loginSuccessEventFromEventBus");
        // Starts the session on the singleton DBAdapter instead of one carried by a lifecycle
        // event; a no-op if a session is already open.
        startUserSession(DBAdapter.getInstance());
    }

    /**
     * Null whenever no session is open.
     */
    public UserMetaDataHolder getUserMetaData() {
        if (mUserComponent == null) {
            return null;
        }
        return mUserComponent.getUserMetaDataHolder();
    }

    /**
     * Needs both the subject-driven flag and a built component; either missing counts as closed.
     */
    private synchronized boolean isSessionOpened() {
        return mIsSessionStarted && mUserComponent != null;
    }

    /**
     * Keeps mIsSessionStarted in step with the de-duplicated session stream; subject emissions
     * reach it on the calling thread.
     */
    private void registerForSessionUpdatesInternally() {
        registerForSessionStateChanges().subscribe(new Action1<Boolean>() {
            @Override
            public void call(final Boolean isSessionStarted) {
                DarioUtils.log("session started = " + isSessionStarted);
                mIsSessionStarted = isSessionStarted;
            }
        });
    }
}
