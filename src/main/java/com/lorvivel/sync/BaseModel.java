/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.lorvivel.sync;

public abstract class BaseModel {
}
