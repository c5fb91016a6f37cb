/*
 * External-data record with public origin, type and id fields, plus constants for the firebase
 * origin and the file-reference type.
 */
package com.cynevia.darioandroid.metadata.externalData;

public class QuickCarbsExternalData extends ExternalData {
  public static final String FIREBASE_ORIGIN = "firebase";
  public static final String FILE_TYPE_SAVED_AS_METADATA = "fileref";

  public String origin;
  public String type;
  public String id;
}
