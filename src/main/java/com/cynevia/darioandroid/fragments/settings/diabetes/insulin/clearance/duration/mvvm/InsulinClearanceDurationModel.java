/*
 * Holds the user's insulin clearance duration, in seconds as a string, and computes the bolus
 * still on board from recent insulin intakes. The allowed values and the fallback default come
 * from localized resources. The current value is read from the "idia" static data record and
 * published through a BehaviorSubject, whose own subscriber copies each emission into mClearance.
 * That read happens once at construction and again after each successful sync that brought events.
 * Writes go through setDefaultClearance, which updates mClearance at once and stores the value on
 * the io scheduler.
 */
package com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm;

import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventBase;
import com.cynevia.darioandroid.database.event.DarioEventInsulinIntake;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.database.event.DarioEventType;
import com.cynevia.darioandroid.database.event.MedicationKind;
import com.cynevia.darioandroid.fragments.entry.insulin.BobCalculator;
import com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm.schedulers.ISchedulerProvider;
import com.cynevia.darioandroid.fragments.settings.diabetes.insulin.clearance.duration.mvvm.schedulers.ImmediateSchedulerProvider;
import com.cynevia.darioandroid.notifications.DarioNotification;
import com.cynevia.darioandroid.notifications.DarioNotificationManager;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.sync.DarioNotificationSyncFinished;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

public class InsulinClearanceDurationModel implements InsulinClearanceDurationModelInterface {

    /**
     * Used when resources give no list or no default value; in the no-list case it is also the
     * only supported entry.
     */
    private static final String DEFAULT_BOB_CLEARANCE_VALUE_IN_SECONDS = "18000"; //5h default
    private final DBAdapter mDBAdapter;
    private final List<String> mClearances;
    /**
     * Stays "0" until a value is chosen or emitted, and the constructor treats "0" as not yet
     * read. The database reader also compares against it, so an unchanged stored value is not
     * emitted again.
     */
    private String mClearance = "0";
    private final ISchedulerProvider mSchedulerProvider;
    /**
     * Static, so each constructed model overwrites the fallback that every instance uses when the
     * stored value is missing or rejected.
     */
    private static String default_bob_clearance_value="";
    /**
     * Replays its latest clearance to each new subscriber, so a view model that connects later
     * still gets the current value.
     */
    @NonNull
    private final BehaviorSubject<String> mDefaultClearanceSubject = BehaviorSubject.create();



    /**
     * Order matters here. The copying subscriber is attached before the first read so that read's
     * emission reaches mClearance. syncStateObserver is already set because field initializers run
     * before this body.
     */
    InsulinClearanceDurationModel(DBAdapter dbAdapter, DarioResources darioResources, ISchedulerProvider schedulerProvider, DarioNotificationManager darioNotificationManager){
        mDBAdapter = dbAdapter;
        mClearances = readClearanceValuesFromLocalization(darioResources);
        mSchedulerProvider = schedulerProvider;
        default_bob_clearance_value =getDefaultValueFromLocalizationFile(darioResources);
        registerForDefaultClearanceUpdate();
        registerToSyncStateObserver(darioNotificationManager);
        // Passes an ImmediateSchedulerProvider rather than mSchedulerProvider. The "0" check below
        // reads mClearance, which reflects this read only if the read ran on this thread.
        readDefaultClearanceFromDatabaseAndNotifyListeners(new ImmediateSchedulerProvider());
        // Still "0" when the record is missing or empty, because the reader then emits nothing;
        // for example, with no stored value, subscribers receive default_bob_clearance_value.
        if ("0".equals(mClearance)) {
            mDefaultClearanceSubject.onNext(default_bob_clearance_value);
        }
    }

    /**
     * A stored value that is not in the supported list reaches the error handler, which publishes
     * the localized default instead.
     */
    private void readDefaultClearanceFromDatabaseAndNotifyListeners(ISchedulerProvider schedulerProvider) {
        getInsulinClearanceObservableReaderFromDatabase()
                .subscribeOn(schedulerProvider.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String defaultClearance) {
                        mDefaultClearanceSubject.onNext(defaultClearance);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mDefaultClearanceSubject.onNext(default_bob_clearance_value);
                    }
                });
    }

    /**
     * Emits the stored value only when it is non-empty, differs from mClearance ignoring case, and
     * is in the supported list. Trace with mClearance "0": a listed "18000" gives onNext("18000"),
     * and an unlisted "7" gives onError. A value equal to mClearance, or an absent value, only
     * logs and never emits or completes.
     */
    private  Observable<String> getInsulinClearanceObservableReaderFromDatabase() {

        return Observable.create(new Observable.OnSubscribe<String>(){
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String clearance = "";
                DarioEventStaticDataChange dbInsulinClearance = mDBAdapter.getStaticData("idia");
                if (dbInsulinClearance!=null){
                    if (dbInsulinClearance.getValue()!=null) {
                        clearance = dbInsulinClearance.getValue().toString();
                    }
                }

                if (clearance != null && !clearance.isEmpty() && !clearance.equalsIgnoreCase(mClearance)) {
                    if (!clearance.isEmpty() && mClearances.contains(clearance)) {
                        subscriber.onNext(clearance);
                    } else {
                        subscriber.onError(new Throwable());
                    }
                } else {
                    DarioUtils.log("Insulin clearance didn't change, returning");
                }
            }
        });
    }


    @Override
    public List<String> getSupportedInsulinClearances() {
        return mClearances;
    }

    /**
     * Rejects null, empty or unlisted values without touching state. On success mClearance changes
     * at once while the save runs on the io scheduler. Nothing is pushed to
     * mDefaultClearanceSubject, so its observers do not see this value.
     */
    @Override
    public boolean setDefaultClearance(String insulinClearance) {
        if (insulinClearance != null && !insulinClearance.isEmpty() && mClearances.contains(insulinClearance)) {
            mClearance = insulinClearance;
            saveToDatabase(mClearance);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Observable<String> getDefaultClearanceObservable() {
        return mDefaultClearanceSubject.asObservable();
    }


    private void registerToSyncStateObserver(DarioNotificationManager darioNotificationManager) {
        darioNotificationManager.registerObserver(syncStateObserver);
    }

    private final DarioNotificationObserver syncStateObserver = new DarioNotificationObserver(this, DarioNotificationSyncFinished.class) {
        @Override
        public void onNotify(DarioNotification darioNotification) {
            DarioUtils.log("");
            DarioNotificationSyncFinished data = (DarioNotificationSyncFinished) darioNotification;
            // Re-reads only after a successful sync that delivered at least one event. This read
            // uses mSchedulerProvider.io(), so emissions may arrive off the calling thread.
            if (data.syncStats.getIsSuccessful() && data.syncStats.getEventsAmount() > 0) {
                readDefaultClearanceFromDatabaseAndNotifyListeners(mSchedulerProvider);
            }
        }
    };

    @Override
    public String getDefaultClearanceInSeconds() { return mClearance; }

    /**
     * Keeps mClearance equal to the latest value published on the subject, whichever path
     * published it.
     */
    private void registerForDefaultClearanceUpdate() {
        Observable<String> ob = mDefaultClearanceSubject;
        ob.subscribe(new Action1<String>() {
            @Override
            public void call(String clearance) {
                mClearance = clearance;
            }
        });
    }


    /**
     * Only updates an existing "idia" record; when none exists the value is not stored and only an
     * error is logged. A null or empty value does nothing at all.
     */
    private void saveToDatabase(final String clearance){
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String value = clearance;
                if (value != null && !value.isEmpty()){
                    DarioEventStaticDataChange dbInsulinClearance = mDBAdapter.getStaticData("idia");
                    if (dbInsulinClearance != null){
                        dbInsulinClearance.setValue(value);
                        mDBAdapter.setStaticData(dbInsulinClearance);
                        subscriber.onCompleted();
                    }else {
                        subscriber.onError(new Throwable());
                    }
                }
            }
        })
        .subscribeOn(mSchedulerProvider.io())
        .subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DarioUtils.logE("Insulin clearance record not found, value not stored");
            }
        });
    }

    /**
     * When the resource array is missing, falls back to a one-item list holding
     * DEFAULT_BOB_CLEARANCE_VALUE_IN_SECONDS.
     */
    private  List<String> readClearanceValuesFromLocalization(DarioResources mDarioResources) {
        ArrayList<String> values= mDarioResources.getStringArray("property_idia");
        if (values==null){
            DarioUtils.logE("ResourceKey.property_idia list is empty");
            values=new ArrayList<>();
            values.add(DEFAULT_BOB_CLEARANCE_VALUE_IN_SECONDS);
        }
        return values;
    }

    private String getDefaultValueFromLocalizationFile(DarioResources darioResources) {
        String value=darioResources.getDefaultValue("property_idia");
        if (value==null){
            value=DEFAULT_BOB_CLEARANCE_VALUE_IN_SECONDS;
        }
        return value;
    }

    /**
     * Uses the current mClearance. An empty value yields 0, and a non-numeric value makes
     * Long.valueOf throw NumberFormatException.
     */
    @Override
    public float getBoBLeftInSystem(){
        String clearance = getDefaultClearanceInSeconds();
        if (clearance !=null  && !clearance.isEmpty()){
            long seconds = Long.valueOf(clearance);
            return getBoBLeftInSystem(seconds);
        }else {
            return 0f;
        }

    }
    /**
     * Sums bolus on board over insulin intake events from the database. It counts only BOLUS
     * events whose metadata has data.extra.insulinType equal to "rapid". Each contribution comes
     * from a BobCalculator built with the clearance converted to milliseconds.
     */
    @Override
    public float getBoBLeftInSystem(long clearanceInSeconds) {
        DarioUtils.log("clearanceInSeconds to check: " + clearanceInSeconds);
        float bolusOnBoardValue = 0f;
        BobCalculator bobCalculator = new BobCalculator(clearanceInSeconds*1000);
        // The lower time bound passed to getEvents is now minus the calculator's getLastEventTime
        // value.
        long periodInPast = System.currentTimeMillis() - bobCalculator.getLastEventTime();
        DarioEventType[] eventTypes = new DarioEventType[1];
        eventTypes[0] = DarioEventType.INSULIN_INTAKE;
        List<DarioEventBase> events=mDBAdapter.getEvents(null,periodInPast,eventTypes,null,true);
        for (DarioEventBase e: events) {
            // The cast relies on the query asking only for INSULIN_INTAKE events.
            DarioEventInsulinIntake event = (DarioEventInsulinIntake) e;
            if (event.getMedicationKind() == MedicationKind.BOLUS) {
                // only rapid insulin is counted; events with missing metadata are skipped
                try {
                    JsonObject meta = event.getMetadata();
                    JsonObject data = meta.getAsJsonObject("data");
                    JsonObject extra = data.getAsJsonObject("extra");
                    JsonElement insulinType = extra.get("insulinType");
                    if (insulinType.getAsString().equals("rapid")) {
                        float bobForSingleEvent = bobCalculator.calculateBolusOnBoard(event.getDts(), event.getInsulineUnits());
                        bolusOnBoardValue += bobForSingleEvent;
                    }
                } catch (Exception e1) {}
            }
        }
        DarioUtils.log("bolusOnBoardValue left " + bolusOnBoardValue);
        // Rounds to one decimal, half up; for example 1.25 becomes 1.3 and 0.04 becomes 0.0, so a
        // tiny remainder reads as none.
        return new BigDecimal(bolusOnBoardValue).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }
}
