/*
 * Finds documents that point at local files and checks each file for upload. init stores the
 * database wrapper and context and registers a change listener that sends every changed document
 * carrying "ref" to uploadFile. executeStartupQueryUploads then defines a view over local
 * file-reference documents and runs it asynchronously, passing each row through processDocument to
 * uploadFile. init must come first, since the startup query reads the database it stores.
 * uploadFile filters on context, ref and keepLocal and resolves the reference against the app
 * files directory.
 */
package com.cynevia.darioandroid.couchdb;

import android.content.Context;

import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.DocumentChange;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.View;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.io.File;
import java.util.Map;

/**
 * DEPRECATED !!
 */
@Deprecated
public class CDBFileManager {
    /**
     * Value of a document's "context" field that marks a local file; both the view and uploadFile
     * drop documents with any other context.
     */
    final static String DarioCDBFileReferenceContextLocal = "loc";
    final static String DarioCDBFileReferenceContextURL = "url";
    private Context mContext;
    private CDBDatabase mDatabase;
    private volatile View docsView;

    public CDBFileManager() {
    }

    /**
     * mDatabase must already hold an open database, because its database is used straight away to
     * register the listener.
     */
    public void init(CDBDatabase mDatabase, Context mContext) {
        this.mDatabase = mDatabase;
        this.mContext = mContext;
        initializeDbChangeListener();
    }

    private void initializeDbChangeListener() {
        if (mDatabase == null) DarioUtils.logE("cdb no mDatabase");
        if (mDatabase.getDatabase() == null) DarioUtils.logE("cdb no mDatabase.getDatabase()");
        mDatabase.getDatabase().addChangeListener(new Database.ChangeListener() {
            @Override
            public void changed(Database.ChangeEvent event) {
                // Uses the body of the newly added revision, so the properties are each document's
                // new state; documents without a property map or "ref" are skipped.
                for (DocumentChange documentChange : event.getChanges()) {

                    Map<String, Object> props = documentChange.getAddedRevision().getBody().getProperties();
                    if (props == null) {
                        DarioUtils.logE("cdbchl props=null");
                        continue;
                    }
                    if (props.get("ref") == null) {
                        DarioUtils.logE("cdbchl ref doc=null");
                        continue;
                    }
                    uploadFile((String) props.get("ref"), props);
                }
            }
        });
    }

    // Queries the documents that reference local files and processes each of them.
    public void executeStartupQueryUploads() {
        // The map emits key 1 with the whole document only for documents whose context is local
        // and that have both keepLocal and ref; any other document is logged and not indexed.
        // Version "1.37" must change if this map is edited.
        docsView = mDatabase.getDatabase().getView(String.format("view/fileWatcher"));
        docsView.setMap(new Mapper() {
            @Override
            public void map(Map<String, Object> document, Emitter emitter) {
                if (document == null) {
                    DarioUtils.logE("dbfm no doc");
                    return;
                }
                String context = (String) document.get("context");
                if (context == null) {
                    DarioUtils.logE("dbfm no type");
                    return;
                }
                if (context.equals(DarioCDBFileReferenceContextLocal) == false) {
                    DarioUtils.logE("dbfm not local:" + context);
                    return;
                }
                if (document.get("keepLocal") == null) {
                    DarioUtils.logE("dbfm no keep local");
                    return;
                }
                if (document.get("ref") == null) {
                    DarioUtils.logE("dbfm reference is null");
                    return;
                }
                emitter.emit(1, document);
            }
        }, "1.37");

        Query query = docsView.createQuery();
        // The query runs asynchronously, so rows are processed after this method has returned; an
        // error or null result is logged and nothing is processed.
        query.runAsync(new Query.QueryCompleteListener() {
            @Override
            public void completed(QueryEnumerator rows, Throwable e) {
                if (e != null) {
                    DarioUtils.logE("FileManager/mDocsView/couchdblog error :" + e.getMessage());
                    return;
                }
                if (rows == null) {
                    DarioUtils.logE("FileManager/mDocsView rows=null");
                    return;
                }
                DarioUtils.logE("dbfmx changed(onStart):" + rows.getCount());
                while (rows.hasNext()) {
                    QueryRow row = rows.next();
                    Document d = row.getDocument();
                    processDocument(d);
                }
            }
        });
    }

    /**
     * Skips documents without "ref"; otherwise passes the reference and the full property map on
     * to uploadFile.
     */
    protected void processDocument(Document d) {
        String ref = (String) d.getProperties().get("ref");
        if (ref == null) {
            DarioUtils.log("processDocument ref null");
            return;
        }
        DarioUtils.log("processDocument upload file.. ref:" + ref);
        uploadFile(ref, d.getProperties());
    }

    /**
     * Wraps props as a CDBObject from the shared database and returns early when context, ref or
     * keepLocal is missing, when context is not local, or when keepLocal is 1. For example,
     * context "loc", ref "/a.png" and keepLocal false gives keepLocal 0 and checks filesDir +
     * "/a.png".
     */
    public void uploadFile(String filereference, Map<String, Object> props) {
        DarioUtils.log("dbfmx upload in");
        if (props == null) {
            DarioUtils.logE("uploadFile. props=null");
            return;
        }
        CDBObject object = CDBObject.getByProperties(CDBDatabase.getInstance(), props);
        object.get("_id");
        String context = object.get("context");
        String ref = object.get("ref");
        Integer keepLocal = null;
        Object o = object.getValue("keepLocal");
        // keepLocal may be stored as Boolean or Integer: true maps to 1 and false to 0. Any other
        // non-null type throws ClassCastException.
        if (o instanceof Boolean) keepLocal = ((Boolean) o) ? 1 : 0;
        else keepLocal = (Integer) o;
        if (context == null || ref == null || keepLocal == null) {
            DarioUtils.logE("dbfmxsome key fields are null " + context + "/" + ref + "/" + keepLocal);
            return;
        }
        if (context.equals(DarioCDBFileReferenceContextLocal) == false) {
            DarioUtils.logE("dbfmxcontext not local:" + context + ", props:" + object.mDocument.getProperties().toString());
            return;
        }
        if (keepLocal == 1) {
            DarioUtils.logE("dbfmxcontext keeplocal=1");
            return;
        }
        // The reference is appended with no separator, so it must begin with "/" to land inside
        // the files directory; the path is built from the filereference argument, not the
        // document's ref.
        String absoluteFilePath = mContext.getApplicationContext().getFilesDir().getAbsolutePath() + filereference;
        File file = new File(absoluteFilePath);
        if (file.exists())
            DarioUtils.logE("dbfmx uploading:" + absoluteFilePath);
        else DarioUtils.logE("file not exist " + absoluteFilePath);
    }
}
