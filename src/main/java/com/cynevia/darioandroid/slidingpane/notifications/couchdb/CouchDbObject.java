/*
 * Base wrapper for a Couchbase Lite document and its property map; saving goes through
 * NotificationHelper asynchronously, and identity is the document id.
 */
package com.cynevia.darioandroid.slidingpane.notifications.couchdb;

import com.couchbase.lite.Document;
import com.cynevia.darioandroid.slidingpane.notifications.utils.NotificationHelper;

import java.util.Map;

public class CouchDbObject {

  protected Document mDocument;
  protected Map<String, Object> mProperties;

  public void save() {
    NotificationHelper.saveAsync(mDocument, mProperties);
  }

  public final String getId() {
    return mDocument.getId();
  }

  /**
   * Two wrappers are equal when their document ids match, whatever their properties; mDocument
   * must be set.
   */
  @Override
  public boolean equals(Object other) {
    return (other instanceof CouchDbObject) &&
        mDocument.getId().equals(((CouchDbObject)other).getId());
  }

  @Override
  public int hashCode() {
    return getId().hashCode();
  }
}
