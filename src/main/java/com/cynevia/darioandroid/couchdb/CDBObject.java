/*
 * Pairs a Couchbase Lite Document with an in-memory property map that is written back as a whole.
 * An instance becomes usable only after createNew, uniqueObjectInDatabase, createFrom or
 * getByProperties binds a document; each of these replaces mProperties, so values must be set
 * after binding. initialize stamps author, creation and modification times and version 1 for
 * documents with no saved revision. save restamps modifiedAt and writes the full map with
 * putProperties. Timestamps are strings that formatTime produces and getModifiedAt parses with the
 * same pattern, and the typed getters cast stored values directly.
 */
package com.cynevia.darioandroid.couchdb;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.SavedRevision;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@Deprecated
public class CDBObject {

    private final String CDB_ID_FIELD = "_id";
    private final String CDB_PUBLIC_FIELD = "public";
    private final String CDB_AUTHOR_FIELD = "author";
    private final String CDB_VERSION_FIELD = "version";
    public static final String CDB_TYPE_FIELD = "type";
    public static final String CDB_KEEP_LOCAL_FIELD = "keepLocal";
    protected static final String CDB_TYPE_LIST_ITEM = "listitem";
    public static final String CDB_TYPE_PROFILE_IMAGE_KEY = "profileImage";
    protected static final String CDB_TYPE_OBJECT = "object";
    protected static final String CDB_TYPE_ARRAY = "array";
    public static final String CDB_TYPE_EVENT_PROTOTYPE = "eventproto";
    protected static final String CDB_KEY_FIELD = "key";
    public static final String CDB_TYPE_FILE_REF = "fileref";
    public static final String CDB_DATA_FIELD = "data";
    public static final String CDB_CREATED_AT_FIELD = "createdAt";
    public static final String CDB_MODIFIED_AT_FIELD = "modifiedAt";
    public static final String CDB_PARENTKEY_FIELD = "parentKey";

    /**
     * The quoted 'Z' is a literal letter, not a zone offset, so formatted times are in the JVM
     * default time zone even though they end in Z.
     */
    protected final static String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    protected CDBDatabase mDatabase;
    protected Document mDocument;
    /**
     * Stays null until a document is bound, so setters called before that throw
     * NullPointerException.
     */
    protected Map<String, Object> mProperties;


    public CDBObject(CDBDatabase database) {
        this.mDatabase = database;
    }

    public void createNew(String documentID) {
        DarioUtils.log("create new document " + documentID);
        // A null ID lets the database generate one; otherwise getDocument returns the document
        // with that ID, creating an unsaved one if none exists.
        if (documentID == null) {

            mDocument = mDatabase.getDatabase().createDocument();
        } else {
            mDocument = mDatabase.getDatabase().getDocument(documentID);
        }

        // The map starts empty even when documentID names an existing document, so its saved
        // content is not loaded here.
        mProperties = new HashMap<String, Object>();

        if (mDocument.getCurrentRevision() == null) {

            // Passing null keeps the document's own ID instead of writing an _id property.
            initialize(null);
        }
    }

    public void uniqueObjectInDatabase(String uniqueNonce) {
        DarioUtils.log("uniqueObjectInDatabase:" + uniqueNonce);
        // The ID is the author plus ":" plus the nonce, so the same nonce always addresses the
        // same document for one author.
        mDocument = mDatabase.getDatabase().getDocument(mDatabase.getAuthor() + ":" + uniqueNonce);
        mProperties = new HashMap<String, Object>();
        if (mDocument.getCurrentRevision() == null) {
            initialize(mDatabase.getAuthor() + ":" + uniqueNonce);
        }
    }

    public void createFrom(Document document) {
        // A null document leaves any earlier binding and map untouched.
        if (document == null) {
            return;
        }
        mDocument = document;
        DarioUtils.log("createFrom/Documentid:" + mDocument.getId());
        mProperties = new HashMap<String, Object>();
        SavedRevision rev;
        // If the current revision cannot be read, or the document was never saved, the object
        // keeps an empty map.
        try {
            rev = document.getCurrentRevision();
        } catch (IllegalStateException e) {
            return;
        }

        if (rev == null) {
            return;
        }

        // Each top-level entry is copied into a fresh map; nested maps and lists are shared
        // references, not copies.
        if (document.getProperties() != null)
            for (String key : document.getProperties().keySet()) {
                mProperties.put(key, document.getProperties().get(key));
            }
    }

    public boolean save() {
        DarioUtils.log("save/Documentid:" + mDocument.getId());
        // The modification time is set before writing, so the stored document carries the time of
        // this save.
        setModifiedAt(formatTime(Calendar.getInstance().getTime()));
        try {
            mDocument.putProperties(mProperties);
            return true;
        } catch (CouchbaseLiteException e) {
            DarioUtils.logException("exception in save: ",e.getCause());
            return false;
        } catch (Exception e) {
            DarioUtils.logException("exception in save: ",e.getCause());
            return false;
        }
    }

    /**
     * Formats a date in the pattern above, using the current time for null; a new SimpleDateFormat
     * per call avoids sharing that class's mutable state between threads.
     */
    public static String formatTime(Date date) {

        String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        DateFormat format = new SimpleDateFormat(pattern, Locale.US);
        return format.format(date != null ? date : GregorianCalendar.getInstance()
                .getTime());
    }

    public static CDBObject newDocument(CDBDatabase db) {
        return newDocument(db, null);
    }

    public static CDBObject newDocument(CDBDatabase db, String parentID) {
        CDBObject obj = new CDBObject(db);
        // createNew already initializes the new document; the following initialize call then
        // writes parentID into _id and restamps both times.
        obj.createNew(null); // null to create docs with generated IDs
        obj.initialize(parentID);
        return obj;
    }


    public void initialize(String parentID) {
        if (parentID != null) {
            setId(parentID);
        }
        if (mDatabase.getAuthor() != null) {
            setAuthor(mDatabase.getAuthor());
        }
        setModifiedAt(formatTime(Calendar.getInstance().getTime()));
        setCreatedAt(formatTime(Calendar.getInstance().getTime()));
        setVersion(1);
    }

    /**
     * Retrieve a CDBObject instance representing the database document
     * for an existing object
     */
    public static CDBObject getByProperties(CDBDatabase database, Map<String, Object> object) {
        CDBObject obj = new CDBObject(database);
        obj.mDatabase = database;
        // The Document is built from the map's _id and the object takes a copy of the given map,
        // so nothing is read from the database.
        obj.mDocument = new Document(database.getDatabase(), (String) object.get("_id"));
        obj.setProperties(object);
        return obj;
    }

    public String getId() {
        if (mDocument == null) {
            return "";
        }
        return mDocument.getId();
    }

    /**
     * Removes null-valued entries at every level of nested maps, e.g.
     * {"a":null,"b":{"c":null,"d":1}} becomes {"b":{"d":1}}; keys are collected first because
     * removing them while iterating the key set would throw ConcurrentModificationException.
     */
    private static void checkMapForNull(Map<Object, Object> map) {
        Set<Object> dellist = new HashSet<Object>();
        for (Object key : map.keySet()) {
            if (map.get(key) == null) {
                dellist.add(key);
            } else if (map.get(key) instanceof Map<?, ?>) {
                checkMapForNull((Map<Object, Object>) map.get(key));
            }
        }
        for (Object i : dellist) {
            map.remove(i);
        }
    }

    /**
     * The caller's map is cleaned in place and stored by reference under the data field.
     */
    public void setData(HashMap map) {
        checkMapForNull(map);
        mProperties.put(CDB_DATA_FIELD, map);
    }

    public String get(String key) {
        // Returns null for a missing key and throws ClassCastException if the stored value is not
        // a String.
        Object value = mProperties.get(key);
        return (String) value;
    }

    public Integer getInteger(String key) {
        return ((Integer) mProperties.get(key));
    }

    public Object getValue(String key) {
        return mProperties.get(key);
    }

    public void set(String key, String value) {
        mProperties.put(key, value);
    }

    public void setId(String id) {
        mProperties.put(CDB_ID_FIELD, id);
    }

    public void setPublic(boolean isPublic) {
        mProperties.put(CDB_PUBLIC_FIELD, isPublic);
    }

    public void setAuthor(String author) {
        mProperties.put(CDB_AUTHOR_FIELD, author);
    }

    public void setType(String type) {
        mProperties.put(CDB_TYPE_FIELD, type);
    }

    public void setKey(String key) {
        mProperties.put(CDB_KEY_FIELD, key);
    }

    public void setParentKey(String key) {
        mProperties.put(CDB_PARENTKEY_FIELD, key);
    }

    public void setModifiedAt(String isoDate) {
        mProperties.put(CDB_MODIFIED_AT_FIELD, isoDate);
    }

    protected void setCreatedAt(String isoDate) {
        mProperties.put(CDB_CREATED_AT_FIELD, isoDate);
    }


    public void setKeepLocal(int value) {
        mProperties.put(CDB_KEEP_LOCAL_FIELD, value);
    }

    public int getKeepLocal() {
        // Unboxing throws NullPointerException when keepLocal was never set.
        return (int) mProperties.get(CDB_KEEP_LOCAL_FIELD);
    }

    public void setVersion(int version) {
        mProperties.put(CDB_VERSION_FIELD, version);
    }

    protected void setProperties(Map<String, Object> properties) {
        // Takes a shallow copy, so later changes to the caller's top-level map don't reach this
        // object.
        mProperties = new HashMap<String, Object>(properties);
    }

    public String getKey() {

        return (String) mProperties.get(CDB_KEY_FIELD);
    }

    /**
     * get last modified time of the object in a date format
     * In case of a non parseable date exception, this will always return current date, hence we will not return null here.
     */
    public Date getModifiedAt() {
        // The stored string is parsed with the same pattern formatTime uses, so values written by
        // formatTime read back in the same default time zone.
        if (mProperties.get(CDB_MODIFIED_AT_FIELD) != null) {

            final String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
            SimpleDateFormat formatTravel = new SimpleDateFormat(pattern, Locale.ENGLISH);
            try {
                Date date = formatTravel.parse((String) mProperties.get(CDB_MODIFIED_AT_FIELD));
                System.out.println(date);
                return date;
            } catch (ParseException e) {
                DarioUtils.logException("exception in getModifiedAt: ",e.getCause());
                return Calendar.getInstance().getTime();
            }
        }
        return Calendar.getInstance().getTime();
    }
}
