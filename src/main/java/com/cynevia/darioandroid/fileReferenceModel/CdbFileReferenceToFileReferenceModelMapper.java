/*
 * Converts a CouchDB file reference into a FileReferenceModel by reading the ref string from the
 * document map and choosing the model id from the parent key or the reference's own id.
 */
package com.cynevia.darioandroid.fileReferenceModel;

import com.cynevia.darioandroid.couchdb.CDBFileReference;

import java.util.Map;

public class CdbFileReferenceToFileReferenceModelMapper {
    /**
     * Map CouchDB FileReference into Firebase file reference
     *
     * @param fileReference - {@link CDBFileReference}
     * @return {@link FileReferenceModel}
     */
    public static FileReferenceModel map(CDBFileReference fileReference) {
        Map doc = fileReference.getMap();

        String parentKey = (String) doc.get("parentKey");
        String id = fileReference.getId();
        String ref = (String) doc.get("ref");
        // A null or empty parentKey falls back to the reference id. For example, parentKey "" with
        // id "a1" gives refId "a1", while parentKey "p9" gives "p9" whatever the id is.
        String refId = parentKey == null || parentKey.isEmpty()
                ? id
                : parentKey;

        return FileReferenceModel.createFileReferenceModel(refId, ref);
    }

}
