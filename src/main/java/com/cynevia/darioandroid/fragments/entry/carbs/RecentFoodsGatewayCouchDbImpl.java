/*
 * Reads and writes food items and their image file references in a Couchbase Lite store reached
 * through the CDBDatabase singleton. A food item is an event-prototype document: its "data" map is
 * turned into a CarbsEntity and back with the Gson from CarbsConversionTools, and its "modifiedAt"
 * and "favorite" properties are kept beside that map. Lookups of a single food build the document
 * id from the database author and the entity's prototype UID. Images are linked through separate
 * "fileref" documents whose parent key is the food UID. The list and image reads wrap their work
 * in Observable.fromCallable, so it runs on subscription; the other methods work at call time and
 * wrap the result with Observable.just.
 */
package com.cynevia.darioandroid.fragments.entry.carbs;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.baseBusinessLogicEntities.ModificationTimeComparisonLogic;
import com.cynevia.darioandroid.baseBusinessLogicEntities.time.TimeFormatConverterStrategy;
import com.cynevia.darioandroid.couchdb.CDBDatabase;
import com.cynevia.darioandroid.couchdb.CDBEventPrototype;
import com.cynevia.darioandroid.couchdb.CDBFileReference;
import com.cynevia.darioandroid.fileReferenceModel.CdbFileReferenceToFileReferenceModelMapper;
import com.cynevia.darioandroid.fileReferenceModel.FileReferenceModel;
import com.cynevia.darioandroid.fragments.entry.carbs.model.CarbsEntity;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.HockeyLogUtils;
import com.cynevia.darioandroid.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

import rx.Observable;
import rx.Single;
import rx.functions.Func0;

public class RecentFoodsGatewayCouchDbImpl implements RecentFoodsGateway
{

    @Override
    public Observable<List<CarbsEntity>> getFoodList() {
        // Nothing is read when this method is called; each subscription reloads every food from
        // the database.
        return Observable.fromCallable(new Func0<List<CarbsEntity>>() {
            @Override
              public List<CarbsEntity> call() {
                CDBDatabase database = CDBDatabase.getInstance(Dario.getInstance());
                List<CDBEventPrototype> listOfFoods = database.getListOfFoods();
                List<CarbsEntity> carbsEntityList = new ArrayList<>(listOfFoods.size());
                try {

                    Gson specialTag = CarbsConversionTools.getSpecialCarbGsonForCarbsEntity();
                    for (CDBEventPrototype prototype : listOfFoods) {
                        CarbsEntity carbsEntity = null;
                        try {
                            // Turns the stored "data" map into a JSON tree and then into a
                            // CarbsEntity, using the same Gson that saving uses. If "data" is
                            // missing or is not a map, the error is caught here and only that item
                            // is skipped.
                            carbsEntity = specialTag.fromJson((JsonObject) specialTag.toJsonTree((Map) prototype.getValue("data")), CarbsEntity.class);
                        } catch (ClassCastException | JsonParseException | NullPointerException e) {
                            DarioUtils.logException("problem while parsing json of " + prototype.getValue("data"), e);
                            continue;
                        }
                        // The modification time is copied onto the entity so the comparator below
                        // can order by it. The "favorite" property may be absent, in which case
                        // the cast gives null.
                        carbsEntity.setModificationTime((String) prototype.getValue("modifiedAt"));
                        Boolean isFavorite = (Boolean) prototype.getValue("favorite");

                        carbsEntity.setIsFavorite(isFavorite);
                        // The comparison logic first turns CouchDB time strings into DateTime
                        // values with TimeUtils, then compares them.
                        final ModificationTimeComparisonLogic modificationTimeComparationLogic = new ModificationTimeComparisonLogic(new TimeFormatConverterStrategy() {
                            @Override
                            public DateTime convert(String couchDbTime) {
                                return TimeUtils.convertTimeInGregorianCalendarToDate(couchDbTime);
                            }
                        });
                        carbsEntityList.add(carbsEntity);
                        // The list is sorted again after each add. The returned list is ordered by
                        // modification time, and ModificationTimeComparisonLogic decides the
                        // direction.
                        Collections.sort(carbsEntityList, new Comparator<CarbsEntity>() {
                            @Override
                            public int compare(CarbsEntity leftCarbsEntity, CarbsEntity rightCarbsEntity) {
                                return modificationTimeComparationLogic.compare(leftCarbsEntity.getModificationTime(), rightCarbsEntity.getModificationTime());
                            }
                        });
                    }
                } catch (Exception e) {
                    // A failure outside the per-item catch ends the loop. The entities gathered up
                    // to that point are still returned, and no error reaches the subscriber.
                    DarioUtils.logException("WHAT!!!!", e);
                }
                return carbsEntityList;
            }
        });
    }

    @Override
      public Observable<String> saveFoodItem(final CarbsEntity foodEntity) {

        // The entity is converted before the try block, so a failure during conversion goes to the
        // caller instead of being logged here.
        Gson specialTag = CarbsConversionTools.getSpecialCarbGsonForCarbsEntity();
        final HashMap<String, Object> entityMap = CarbsConversionTools.convertEntityToMap(foodEntity, specialTag);
        try {
            CDBEventPrototype document = new CDBEventPrototype(CDBDatabase.getInstance(Dario.getInstance()));
            // The prototype UID is used both to identify the object and, below, as its key. Both
            // are set before save so the stored document carries them.
            document.uniqueObjectInDatabase(foodEntity.getKEventPrototypeUID());
            document.setKeepLocal(0);
            document.setType("eventproto");
            DarioUtils.logI("author - " + document.get("author"));
            document.setKey(foodEntity.getKEventPrototypeUID());
            // Every newly saved food is marked as a favorite, whatever isFavorite the entity
            // holds.
            document.setFavorite(true);
            document.attachToCarbsList();
            document.setData(entityMap);
            document.save();
            return Observable.just(document.toString());
        } catch (Exception e)
        {
            DarioUtils.logException("problem adding food item", e);
            // On failure the Observable still emits one item, which is null, so subscribers must
            // check for it.
            return Observable.just(null);
        }
    }

    /**
     * The lookup runs at call time, not on subscription. The result is true only when a document
     * with the built id was found.
     */
    public Observable<Boolean> doesItemExist(CarbsEntity foodEntity) {
        Document couchDocumentByKey = getCouchDocumentByKey(foodEntity);
        return Observable.just(couchDocumentByKey != null);
    }

    private Document getCouchDocumentByKey(CarbsEntity foodEntity) {
        CDBDatabase cdbDatabase = CDBDatabase.getInstance(Dario.getInstance());
        // For example, author "a1" and UID "f9" give the id "a1:f9". Callers treat a null result
        // as "not found".
        String id = cdbDatabase.getAuthor() + ":" + foodEntity.getKEventPrototypeUID();
        return cdbDatabase.getExistingDocumentByID(id);
    }

    @Override
    public Observable<Boolean> updateFavoriteProperty(CarbsEntity foodEntity) {
        Document docCouch = getCouchDocumentByKey(foodEntity);
        if (docCouch != null) {
            // Copies the current properties, including the revision id, so that putProperties
            // writes a new revision on top of the one read. A conflict or other store error is
            // logged, and false is emitted.
            Map<String, Object> properties = new HashMap<>(docCouch.getProperties());
            properties.put("favorite", foodEntity.getIsFavorite());
            try {
                docCouch.putProperties(properties);
                return Observable.just(true);
            } catch (CouchbaseLiteException e) {
                DarioUtils.logException("Exception while updating couch item ", e);
            }
        }
        return Observable.just(false);
    }


    @Override
      public void updateFoodItem(CarbsEntity foodEntity) {
        CDBDatabase cdbDatabase = CDBDatabase.getInstance(Dario.getInstance());
        Gson specialTag = CarbsConversionTools.getSpecialCarbGsonForCarbsEntity();
        final HashMap<String, Object> entityMap = CarbsConversionTools.convertEntityToMap(foodEntity, specialTag);
        try {
            Document docCouch = getCouchDocumentByKey(foodEntity);
            CDBEventPrototype cdbEventPrototype = CDBEventPrototype.getByDocument(cdbDatabase, docCouch);
            cdbEventPrototype.setData(entityMap);
            cdbEventPrototype.setFavorite(foodEntity.getIsFavorite());
            cdbEventPrototype.save();
        } catch (Exception e) {
            DarioUtils.logException("Exception while updating couch item ", e);
        }
    }

    @Override
      public Observable<FileReferenceModel> getImagePathOfFood(final String foodEntityUID) {
        return Observable.fromCallable(new Func0<FileReferenceModel>() {
            @Override
              public FileReferenceModel call() {
                final CDBDatabase cdbDatabase = CDBDatabase.getInstance(Dario.getInstance());
                // Queries the "fileref" documents whose parent key is this food UID.
                Query foodImageQuery = cdbDatabase.queryDatabaseForObjectWithParentKey(foodEntityUID, "fileref");
                QueryEnumerator rowsEnumerator = null;
                try {
                    rowsEnumerator = foodImageQuery.run();
                    ArrayList<QueryRow> allRows = new ArrayList<>();
                    while (rowsEnumerator.hasNext())
                    {
                        QueryRow nextElement = rowsEnumerator.next();
                        allRows.add(nextElement);
                    }
                    // With no rows the callable returns null. With exactly one row, that reference
                    // is loaded directly. With several rows, the most recently modified one is
                    // chosen.
                    if (allRows.size() > 0) {
                      String fileReferenceId;
                      CDBFileReference fileReference = null;
                      DarioUtils.log("not empty rows," + allRows.size() );
                      if (allRows.size() == 1){
                          fileReferenceId = allRows.get(0).getSourceDocumentId();
                          fileReference = CDBFileReference.getById(CDBDatabase.getInstance(Dario.getInstance()), fileReferenceId);
                      }
                      else {
                            fileReference = getLastUplodedFileReference(allRows);
                        }
                        return CdbFileReferenceToFileReferenceModelMapper.map(fileReference);
                    }
                } catch (CouchbaseLiteException e) {

                    DarioUtils.logException("CouchbaseLiteException for food image on foodKey " + foodEntityUID, e);
                    // Besides the local log, the exception is also passed to HockeyLogUtils, and
                    // the callable then returns null.
                    HockeyLogUtils.crachApplicationInDebugAndlogExceptionToHockeyInProduction(e, "CouchbaseLiteException for food image on foodKey ");
                }
                return null;
            }
        });
    }
     /**
      * Scans every document in the database instead of using a view. The work runs again on each
      * subscription.
      */
     Observable<List<FileReferenceModel>> getAllQuickCarbsReferences(){

        return Observable.fromCallable(new Func0<List<FileReferenceModel>>() {
            @Override
            public List<FileReferenceModel> call() {
                CDBDatabase cdbDatabase = CDBDatabase.getInstance(Dario.getInstance());
                Query query = cdbDatabase.getDatabase().createAllDocumentsQuery();
                // ALL_DOCS mode lists the current documents of the database.
                query.setAllDocsMode(Query.AllDocsMode.ALL_DOCS);
                List<FileReferenceModel> fileReferenceModels = new ArrayList<>();
                Iterator<QueryRow> result;
                try {
                    result = query.run();
                } catch (CouchbaseLiteException e) {
                    DarioUtils.logException("CouchbaseLiteException in  getAllQuickCarbsReferences ", e);
                    HockeyLogUtils.crachApplicationInDebugAndlogExceptionToHockeyInProduction(e, "CouchbaseLiteException for food image on foodKey ");
                    return fileReferenceModels;
                }

                while (result.hasNext())
                {
                    Document document = result.next().getDocument();
                    Map<String, Object> properties = document.getProperties();
                    String type = (String) properties.get("type");
                    String parentKey = (String) properties.get("parentKey");
                    // keepLocal may be stored as a Boolean or as an Integer. Only true or the
                    // integer 1 mark a document as local, so 0, a missing value or any other type
                    // count as not local. Local documents are skipped.
                    Object keepLocalObj = properties.get("keepLocal");
                    boolean keepLocal = false;

                    if (keepLocalObj != null) {
                        if (keepLocalObj instanceof Boolean) {
                            keepLocal = (Boolean)keepLocalObj;
                        } else if (keepLocalObj instanceof Integer && ((Integer)keepLocalObj) == 1) {
                            keepLocal = true;
                        }
                    }
                    if (type == null || parentKey == null || keepLocal) continue;
                    // Keeps only "fileref" documents whose parentKey equals their own id.
                    // References with no "ref" value or an empty one are dropped.
                    if (type.equalsIgnoreCase("fileref") && parentKey.equalsIgnoreCase(document.getId()))
                    {
                        String reference = (String) properties.get("ref");
                        if(reference == null || reference.isEmpty()) continue;
                        fileReferenceModels.add(FileReferenceModel.createFileReferenceModel(document.getId(), reference));
                    }
                }
                return fileReferenceModels;
            }
        });
    }

    @Override
      public FileReferenceModel addImagePathOfFood(String foodEntityUID, String imagePathHexa) {
        CDBDatabase db = CDBDatabase.getInstance();
        CDBFileReference fileRef = CDBFileReference.newDocument(db, foodEntityUID);
        fileRef.setReference((imagePathHexa));
        fileRef.setParentKey(foodEntityUID);
        boolean result = fileRef.save();
        if (!result) {
            return null;
        }
        return FileReferenceModel.createFileReferenceModel(foodEntityUID, imagePathHexa);
    }

    @Override
    public void addImagePathOfQuickCarb(String quickCarbId, String imagePathHexa) {

    }

    @Override
    public Single<String> getImagePathOfQuickCarb(String quickCarbId) {
        return null;
    }

    @Override
    public Observable<CarbsEntityWrapper> notifyOnUpdatedFood() {
        return null;
    }

    /**
     * Loads one file reference by its document id and returns null when none is found. Otherwise
     * it is mapped into the model used by callers.
     */
    public FileReferenceModel getImageReferenceOfFoodByReferenceId(String fileReferenceId)
    {
        CDBFileReference fileReference = CDBFileReference.getById(CDBDatabase.getInstance(Dario.getInstance()), fileReferenceId);
        if (fileReference == null){
            return null;
        }
        return CdbFileReferenceToFileReferenceModelMapper.map(fileReference);
    }

    public void modifyImagePathOfFood(String foodReferenceId, String imagePathHexa)
    {
        // Overwrites the "ref" of the file reference with this id and saves it. The caller gets
        // neither the save result nor a return value.
        CDBFileReference fileRef = CDBFileReference.getById(CDBDatabase.getInstance(Dario.getInstance()), foodReferenceId);
        fileRef.setReference(imagePathHexa);
        fileRef.save();
    }

    @Override
    public Single<String> removeImageOfFood(String imageId) {
        return null;
    }

    /**
     * Picks the reference with the latest modifiedAt that lies strictly after 0 and before the
     * current time. For example, times 100, 300 and one in the future give 300. On equal times the
     * first row read is kept, because the test is a strict greater-than. Any exception while
     * loading or reading a reference discards the search, and the method returns null.
     */
    private CDBFileReference getLastUplodedFileReference(List<QueryRow> allRows)
    {
        CDBFileReference lastfileReference = null;
        String fileReferenceId;
        try
        {
            long nowMillis = System.currentTimeMillis();
            long beforeMillis = 0L;
            for (QueryRow queryRow : allRows)
            {
                fileReferenceId = queryRow.getSourceDocumentId();
                CDBFileReference fileReference = CDBFileReference.getById(CDBDatabase.getInstance(Dario.getInstance()), fileReferenceId);
                final long fileReferenceModifiedMillis = fileReference.getModifiedAt().getTime();
                if (fileReferenceModifiedMillis < nowMillis && fileReferenceModifiedMillis > beforeMillis)
                {
                    lastfileReference = fileReference;
                    beforeMillis = fileReferenceModifiedMillis;
                }
            }
        } catch (Exception e)
        {
            return null;
        }

        return lastfileReference;
    }
}
