/*
 * Stand-in for com.google.firebase.database.Exclude (Firebase Realtime Database client, not served
 * by any registry): marks a field, getter or setter that the in-process database leaves out when
 * it maps model classes.
 */
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Exclude {
}
