/*
 * Reads recent activities from the local CouchDB store and ignores writes. Each stored activity's
 * data map is turned into a Gson JsonObject and parsed as a LocalizationCaloriesEventPrototype.
 * The prototype is then kept whole (old model) or reduced to an ActivityEntity carrying its name.
 * Both reads wrap the query in fromCallable, so it runs only on subscription, on the subscriber's
 * scheduler. A thrown exception reaches onError instead of the caller.
 */
package com.cynevia.darioandroid.fragments.entry.activities;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.couchdb.CDBDatabase;
import com.cynevia.darioandroid.couchdb.CDBEventPrototype;
import com.cynevia.darioandroid.database.event.EventPrototype.CaloriesEventPrototype;
import com.cynevia.darioandroid.database.event.EventPrototype.LocalizationCaloriesEventPrototype;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func0;

public class RecentActivitiesGatewayImplCouch implements RecentActivitiesGateway {
    /**
     * Returns the full prototypes in the order the database lists them, one per stored activity.
     */
    private Observable<List<CaloriesEventPrototype>> getListOfActivitiesOldModel() {
        final CDBDatabase db = CDBDatabase.getInstance(Dario.getInstance());
        return Observable.fromCallable(new Func0<List<CaloriesEventPrototype>>() {
            @Override
            public List<CaloriesEventPrototype> call() {
                List<CDBEventPrototype> list = db.getListOfActivities();
                List<CaloriesEventPrototype> calEventPrototypes = new ArrayList<>(list.size());
                for (CDBEventPrototype dbEventPrototype : list) {
                    Gson localGson = new Gson();
                    // A data value that does not serialize to a JSON object fails this cast, and
                    // the whole read then errors.
                    JsonObject obj = (JsonObject) localGson.toJsonTree((Map) dbEventPrototype.getValue("data"));

                    calEventPrototypes.add(new LocalizationCaloriesEventPrototype(obj));
                }
                return calEventPrototypes;
            }
        });
    }

    @Override
    public Observable<List<ActivityEntity>> getListOfActivitiesOneShot() {
        final CDBDatabase db = CDBDatabase.getInstance(Dario.getInstance());
        return Observable.fromCallable(new Func0<List<ActivityEntity>>() {
            @Override
            public List<ActivityEntity> call() {
                List<CDBEventPrototype> list = db.getListOfActivities();
                List<ActivityEntity> calEventPrototypes = new ArrayList<>(list.size());
                for (CDBEventPrototype dbEventPrototype : list) {
                    Gson localGson = new Gson();
                    JsonObject obj = (JsonObject) localGson.toJsonTree((Map) dbEventPrototype.getValue("data"));

                    LocalizationCaloriesEventPrototype localizationCaloriesEventPrototype = new LocalizationCaloriesEventPrototype(obj);

                    // Only the prototype's kCaloriesEventPrototypeDatabaseNameKey survives as the
                    // entity name. No modification time is set, so these entities carry none of
                    // their own.
                    calEventPrototypes.add(new ActivityEntity(localizationCaloriesEventPrototype.kCaloriesEventPrototypeDatabaseNameKey));
                }
                return calEventPrototypes;
            }
        });
    }

    /**
     * Does nothing, so an activity added through this gateway is not stored.
     */
    @Override
    public void addActivityNew(ActivityEntity activity) {

    }

    /**
     * Also does nothing; a batch passed here is discarded.
     */
    @Override
    public void addActivities(List<ActivityEntity> activities) {
        // no implement
    }
}
