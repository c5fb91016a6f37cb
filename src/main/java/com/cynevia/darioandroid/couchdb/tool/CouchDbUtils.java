/*
 * Deprecated helpers that prefix a document name with the database author and report that
 * automatic syncing is off.
 */
package com.cynevia.darioandroid.couchdb.tool;

import com.cynevia.darioandroid.couchdb.CDBDatabase;

@Deprecated
class CouchDbUtils {

    private static final String DOCUMENT_NAME_AUTHOR_KEY_DELIMITER = ":";


    /**
     * Example: author "u1" and name "notes" give "u1:notes".
     */
    public static String getAuthoredDocumentName(CDBDatabase database, String documentName) {
        return database.getAuthor() + DOCUMENT_NAME_AUTHOR_KEY_DELIMITER + documentName;
    }

    public static String getAuthoredDocumentName(String documentName) {
        return getAuthoredDocumentName(CDBDatabase.getInstance(), documentName);
    }

    public static boolean isAutoSync() {
        return false;
    }

}
