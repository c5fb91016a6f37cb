/*
 * Stores the caregiver contact as JSON in a static-data event under a fixed key. getCaregiver
 * reads and parses it, and setCaregiver writes a new event only when the contact differs from the
 * one last read or written. The database is held weakly; when it is gone, reads return an empty
 * contact.
 */
package com.cynevia.darioandroid.fragments.settings.diabetes.caregiver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventFactory;
import com.cynevia.darioandroid.database.event.DarioEventStaticDataChange;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CaregiverModel implements CaregiverMvp.CaregiverModelOps {
    private static final String EVENT_STATIC_NAME = "accp";
    private final WeakReference<DBAdapter> dbWeakRef;
    private final GsonBuilder gsonBuilder;
    private ContactDetails lastCaregiverRetreived;

    public CaregiverModel(DBAdapter db) {
        dbWeakRef = new WeakReference<>(db);
        gsonBuilder = new GsonBuilder();
        // Gson builds the abstract ContactDetails through this registered adapter, which produces
        // AutoValue_ContactDetails instances.
        gsonBuilder.registerTypeAdapter(ContactDetails.class,ContactDetails.typeAdapter(new Gson()));
    }


    @Override
    public Observable<ContactDetails> getCaregiver() {
        ContactDetails details;
        if (dbWeakRef.get() == null) {
            details = ContactDetails.createEmpty();
        } else {
            DarioEventStaticDataChange event = getCaregiveFromDb();
            // When nothing is stored, or the stored value is empty, an empty contact is returned
            // instead of parsing.
            if (!isStaticPropEmpty(event)) {
                details = ContactDetails.createEmpty();
            } else {
                try {
                    Gson gson = gsonBuilder.create();
                    String value = event.getValue().toString();
                    details = gson.fromJson(value, ContactDetails.class);
                } catch (Exception e) {
                    // Malformed JSON leaves details null, as JSON null does. The null is then
                    // replaced by an empty contact, so the Observable always emits a non-null
                    // value.
                    details = null;
                    DarioUtils.logException("exception in getCaregiver: ",e.getCause());
                }
                if (details == null) {
                    details = ContactDetails.createEmpty();
                }
            }
        }
        lastCaregiverRetreived = details;
        // The database read and the parse have already run on the calling thread; subscribeOn only
        // affects where the ready value is emitted.
        return Observable.just(details).subscribeOn(Schedulers.io());
    }


    private DarioEventStaticDataChange getCaregiveFromDb() {
        return dbWeakRef.get().getStaticData(EVENT_STATIC_NAME);
    }


    @Override
    public void setCaregiver(final ContactDetails contact) {
        if (lastCaregiverRetreived != null) {
            // The contact cached from the last read or write lets this skip storing an equal
            // value. The contact must not be null once a value is cached.
            if (contact.equals(lastCaregiverRetreived)) {
                // already in db
                return;
            }
        }

        final DarioEventStaticDataChange event = DarioEventFactory.getNewStaticDataChangeEvent(EVENT_STATIC_NAME, gsonBuilder.create().toJson(contact), null, null);
        Observable<DarioEventStaticDataChange> returnObs = Observable.just(event);
        // With no scheduler given, the write runs synchronously on the calling thread, and the
        // cache is updated only after setStaticData returns.
        returnObs.subscribe(new Action1<DarioEventStaticDataChange>() {
            @Override
            public void call(DarioEventStaticDataChange event) {
                dbWeakRef.get().setStaticData(event);
                lastCaregiverRetreived = contact;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DarioUtils.logException("exception in call: ",throwable);
            }
        });

    }


    // true when the stored value is present and not empty
    private boolean isStaticPropEmpty(DarioEventStaticDataChange event) {
        if (event == null || event.getValue() == null || event.getValue().toString().isEmpty()) {
            return false;
        }
        return true;
    }
}
