/*
 * Wraps a Couchbase Lite document that records a stored file's path, its context and its parent or
 * unique key. Each factory loads a Document into the inherited property map through createFrom,
 * and fills author, timestamps and version only when the document has no saved revision. It then
 * marks the map with context "loc", keepLocal 0 and the file-reference type. The lookups return
 * null when no document exists. All setters change only the in-memory map, so nothing reaches the
 * database until save runs.
 */
package com.cynevia.darioandroid.couchdb;

import com.couchbase.lite.Document;
import com.cynevia.darioandroid.Dario;

import java.util.Map;

@SuppressWarnings("unused")
@Deprecated
public class CDBFileReference extends CDBObject {


    public static final String CDB_PROFILE_IMAGE_PREFERENCE_KEY = "profile_image_file_cdb_key";
    public static final String CDB_REFERENCE_FIELD = "ref";
    public static final String CDB_CONTEXT_FIELD = "context";

    public CDBFileReference(CDBDatabase db) {
        super(db);
    }

    /**
     * The document ID is the author plus ":" plus the name, e.g. author "u1" and name "avatar"
     * give "u1:avatar", so calls with the same name reach the same document; content already saved
     * there is kept, but context, keepLocal, type and key are overwritten in memory.
     */
    public static CDBFileReference newUniqueDocument(CDBDatabase db, String uniqueDocumentName) {
        if (db == null) {
            return null;
        }
        Document doc = db.getDocumentByID(db.getAuthor() + ":" + uniqueDocumentName);
        CDBFileReference fr = new CDBFileReference(db);
        fr.createFrom(doc);
        // Initializing only an unsaved document keeps an existing document's createdAt and
        // version; passing the composed ID also writes it into the _id property.
        if (doc.getCurrentRevision() == null) {
            fr.initialize(db.getAuthor() + ":" + uniqueDocumentName);
        }
        fr.set(CDB_CONTEXT_FIELD, "loc");
        fr.setKeepLocal(0);
        fr.setType(CDB_TYPE_FILE_REF);
        fr.setKey(uniqueDocumentName);

        return fr;
    }

    public static CDBFileReference newDocument(CDBDatabase db, String parentId) {
        if (db == null) {
            return null;
        }
        // The document loaded here is the one whose ID equals parentId, and that same value is
        // also stored as parentKey.
        Document doc = db.getDocumentByID(parentId);
        CDBFileReference fr = new CDBFileReference(db);
        fr.createFrom(doc);
        if (doc.getCurrentRevision() == null) {
            fr.initialize(null);
        }
        fr.set(CDB_CONTEXT_FIELD, "loc");
        fr.setKeepLocal(0);
        fr.setType(CDB_TYPE_FILE_REF);
        fr.setParentKey(parentId);
        return fr;

    }

    public static CDBFileReference newDocument(CDBDatabase db) {
        if (db == null) {
            return null;
        }
        // The database generates the ID of this new document, so no parent or unique key is
        // recorded.
        Document doc = db.getDatabase().createDocument();
        CDBFileReference fr = new CDBFileReference(db);
        fr.createFrom(doc);
        if (doc.getCurrentRevision() == null) {
            fr.initialize(null);
        }
        fr.set(CDB_CONTEXT_FIELD, "loc");
        fr.setKeepLocal(0);
        fr.setType(CDB_TYPE_FILE_REF);
        return fr;
    }

    public static CDBFileReference getByKey(CDBDatabase db, String key) {
        // Lookup by key uses the same author-prefixed ID as newUniqueDocument; db must be non-null
        // here, unlike in the factories.
        Document doc = db.getExistingDocumentByID(db.getAuthor() + ":" + key);
        if (doc == null) {
            return null;
        }
        CDBFileReference fr = new CDBFileReference(db);
        fr.createFrom(doc);
        return fr;
    }

    public static CDBFileReference getById(CDBDatabase db, String id) {
        Document doc = db.getExistingDocumentByID(id);
        if (doc == null) {
            return null;
        }
        CDBFileReference fr = new CDBFileReference(db);
        fr.createFrom(doc);
        return fr;
    }

    public boolean save() {

        return super.save();
    }

    public void setContext(String context) {
        super.set(CDB_CONTEXT_FIELD, context);
    }

    public void setReference(String ref) {
        // The files directory is read before the null check, so the application instance must
        // exist even when ref is null.
        String filesDir = Dario.getInstance().getApplicationContext().getFilesDir().getAbsolutePath();
        if (ref == null) {
            return;
        }
        // Paths inside the app files directory are stored relative to it, e.g. "/data/files" with
        // "/data/files/img/a.png" stores "/img/a.png"; other paths are stored unchanged, and a
        // null ref leaves any earlier value in place.
        if (ref.startsWith(filesDir)) {
            ref = ref.substring(filesDir.length());
        }

        super.set(CDB_REFERENCE_FIELD, ref);
    }

    public String getReference() {
        return super.get(CDB_REFERENCE_FIELD);
    }

    public void removeReference() {
        // This removes the entry only from memory; the saved document keeps it until save writes
        // the map.
        mProperties.remove(CDB_REFERENCE_FIELD);
    }

    public Map<String, Object> getMap() {
        // The live property map is returned, so edits made through it are included in the next
        // save.
        return mProperties;
    }

    public static CDBFileReference getProfileImage(CDBDatabase db) {
        // The profile image is found under the author-prefixed key "profileImage".
        return getByKey(db, CDB_TYPE_PROFILE_IMAGE_KEY);
    }

    public String getContext() {
        return super.get(CDB_CONTEXT_FIELD);

    }
}
