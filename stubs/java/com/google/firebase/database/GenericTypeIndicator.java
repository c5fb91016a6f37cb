/*
 * Stand-in for com.google.firebase.database.GenericTypeIndicator (Firebase Realtime Database
 * client, not served by any registry): subclassed anonymously so that DataSnapshot.getValue can
 * read the generic type, e.g. new GenericTypeIndicator<List<String>>() {}.
 */
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
