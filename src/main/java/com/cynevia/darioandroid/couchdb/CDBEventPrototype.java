/*
 * Event-prototype documents built on CDBObject: newDocument prepares a new "eventproto" document
 * keyed by the caller's key, and getByDocument wraps a document that already exists. The setters
 * change mProperties in memory only, and save logs those properties before passing them to the
 * parent.
 */
package com.cynevia.darioandroid.couchdb;

import com.couchbase.lite.Document;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * DEPRECATED !!
 */
@Deprecated
public class CDBEventPrototype extends CDBObject {

    public static final String CDB_ORDER_FIELD = "order";
    public static final String CDB_FAVORITE_FIELD = "favorite";
    public static final String CALORIES_LIST = "DarioCDBListNameQuickCals";
    public static final String CARBS_LIST = "DarioCDBListNameQuickCarbs";
    public static final String CDB_LIST_NAME_FIELD = "listName";

    public CDBEventPrototype(CDBDatabase database) {
        super(database);
    }

    /**
     * The type "eventproto" is what CDBDatabase's prototype view indexes; keepLocal 0 marks the
     * document as not kept local.
     */
    public static CDBEventPrototype newDocument(CDBDatabase database, String key, HashMap defaultData) {
        CDBEventPrototype eventPrototype = new CDBEventPrototype(database);
        eventPrototype.uniqueObjectInDatabase(key);
        eventPrototype.setKeepLocal(0);
        eventPrototype.setType("eventproto");
        eventPrototype.setKey(key);

        eventPrototype.setData(defaultData);

        return eventPrototype;
    }

    public void setFavorite(boolean favorite) {
        mProperties.put(CDB_FAVORITE_FIELD, favorite);
    }

    /**
     * A missing or false value becomes true, and true becomes false.
     */
    public void setOppositeFavorite() {
        Boolean isFavorite = (Boolean) mProperties.get(CDB_FAVORITE_FIELD);
        mProperties.put(CDB_FAVORITE_FIELD, (isFavorite == null || !isFavorite) ? true : false);
    }

    /**
     * Sets the list name that getListOfFoods selects on, and resets order to 0.
     */
    public void attachToCarbsList() {
        mProperties.put(CDB_LIST_NAME_FIELD, CDBEventPrototype.CARBS_LIST);
        mProperties.put(CDB_ORDER_FIELD, 0);
    }

    /**
     * Sets the list name that getListOfActivities selects on, and resets order to 0.
     */
    public void attachToCaloriesList() {
        mProperties.put(CDB_LIST_NAME_FIELD, CDBEventPrototype.CALORIES_LIST);
        mProperties.put(CDB_ORDER_FIELD, 0);
    }

    @Override
    public boolean save (){
        DarioUtils.logE("save cdbEP:"+mProperties.toString());
        return super.save();
    }

    /**
     * Sets the document and database directly, then copies the document's stored properties into
     * this object.
     */
    public static CDBEventPrototype getByDocument(CDBDatabase mDatabase, Document mDocument) {
        CDBEventPrototype cdbEventPrototype = new CDBEventPrototype(mDatabase);
        cdbEventPrototype.mDatabase = mDatabase;
        cdbEventPrototype.mDocument = mDocument;
        cdbEventPrototype.setProperties(mDocument.getProperties());

        return cdbEventPrototype;
    }

    /**
     * Reads from the stored document rather than mProperties, so changes not yet saved are not
     * included.
     */
    public Map<String, Object> getData() {
         return mDocument.getProperties();
    }
}
