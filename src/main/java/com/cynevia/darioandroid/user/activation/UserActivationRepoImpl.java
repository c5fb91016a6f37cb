/*
 * Stores the user's activation state as a static-data record in the database and publishes changes
 * through a BehaviorSubject seeded at construction. activateUser writes 1 and deactivateUser
 * writes 0; isUserActive reports true only when the stored value equals Long 1. The database is
 * held weakly: when it is gone, reads return false or 0 and writes return without doing anything.
 * The first-meter-usage check and the region query go to the database and to the region gateway.
 */
package com.cynevia.darioandroid.user.activation;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.user.repo_gateways.IKnowToGetTheUserRegionGateway;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.PreferencesUtils;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class UserActivationRepoImpl implements UserActivationRepo {

    /**
     * Shared-preference key that activateUser sets to 1.
     */
    private static final String KEY = "IS_ACTIVATED";
    /**
     * A BehaviorSubject replays its latest value, so a new subscriber gets the current activation
     * state at once.
     */
    private final BehaviorSubject<Boolean> mIsUserActiveNotifier;
    private final WeakReference<DBAdapter> mWeakDbRef;
    private final DarioPreferences mPref;
    private final IKnowToGetTheUserRegionGateway mUserRegionRepo;

    public UserActivationRepoImpl(DBAdapter db,
                                  IKnowToGetTheUserRegionGateway userRegion,
                                  DarioPreferences pref) {
        DarioUtils.log("REPO CREATED");
        mWeakDbRef = new WeakReference<>(db);
        mPref = pref;
        mIsUserActiveNotifier = BehaviorSubject.create();
        // Seeds the subject with the state read from the database, so the stream has a value
        // before any activation change.
        mIsUserActiveNotifier.onNext(isUserActive());
        mUserRegionRepo = userRegion;
    }

    @Override
    public Observable<Boolean> registerForUserActiveChangesInDb() {
        return mIsUserActiveNotifier.asObservable();
    }

    @Override
    public boolean isUserActive() {
        if (mWeakDbRef.get() == null) {
            return false;
        }
        DarioEventStaticDataChange glucoAchievedStaticData = getGlucoActivatedStaticData();
        if (glucoAchievedStaticData == null || glucoAchievedStaticData.getValue() == null) {
            return false;
        }
        // Long.equals is true only for a Long with the same value, so a stored 1 of another
        // numeric type reads as inactive.
        return Long.valueOf(1).equals(glucoAchievedStaticData.getValue());
    }

    @Override
    public void activateUser() {
        DarioUtils.log("");
        if (mWeakDbRef.get() == null) {
            return;
        }
        DarioEventStaticDataChange glucoAchievedStaticData = getGlucoActivatedStaticData();
        if (glucoAchievedStaticData == null) {
            return;
        }
        // The value is changed on the record read from the database and then written back.
        glucoAchievedStaticData.setValue(1);
        {//set in db:
            if (setGlucoAchievedStaticData(glucoAchievedStaticData)) {
                // Subscribers are told only when the write reports success.
                mIsUserActiveNotifier.onNext(true);
            }
        }
        {//set in shared Pref:
            // The preference is written whatever the database write returned.
            PreferencesUtils.setSharedPreference(Dario.getInstance(), KEY, 1);
        }
    }

    private boolean setGlucoAchievedStaticData(DarioEventStaticDataChange data) {
        if (mWeakDbRef.get() == null) return false;
        try {
            mWeakDbRef.get().setStaticData(data);
            return true;
        } catch (Exception e) {
            DarioUtils.logException("exception in setGlucoAchievedStaticData: ", e.getCause());
            return true;
        }
    }

    @Override
    public void deactivateUser() {
        DarioUtils.log("");
        if (mWeakDbRef.get() == null) {
            return;
        }
        DarioEventStaticDataChange glucoAchievedStaticData = getGlucoActivatedStaticData();
        if (glucoAchievedStaticData == null) {
            return;
        }
        glucoAchievedStaticData.setValue(0);

        if (setGlucoAchievedStaticData(glucoAchievedStaticData)) {
            mIsUserActiveNotifier.onNext(false);
        }
    }

    @Override
    public boolean isItTheFirstMeterUsage() {
        // With no database, no recorded meter id, or an id of 0, this counts as the first meter
        // usage.
        return getLastUsedMeterId() == 0;
    }

    @Override
    public String getCurrentRegion() {
        return mUserRegionRepo.getUserRegion();
    }

    private long getLastUsedMeterId() {
        DBAdapter db = mWeakDbRef.get();
        if(db == null) return 0;
        Long meterId = db.getGlucoIdOfLastMeasurementEventWithDongle();
        if (meterId == null) {
            return 0L;
        }
        return meterId;
    }

    private DarioEventStaticDataChange getGlucoActivatedStaticData() {
        DarioEventStaticDataChange glucoAchievedStaticData;
        try {
            // Reads the activation record under its fixed key. Any exception is logged and null is
            // returned, which the callers treat as inactive or as nothing to write.
            glucoAchievedStaticData = mWeakDbRef.get().getStaticData("igma");
        } catch (Exception e) {
            DarioUtils.logException("exception in getGlucoActivatedStaticData: ", e.getCause());
            return null;
        }
        return glucoAchievedStaticData;
    }
}
