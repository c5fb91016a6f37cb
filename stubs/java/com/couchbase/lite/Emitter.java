/*
 * Stand-in for Couchbase Lite 1.x's Emitter (see Manager): adds a row to a view's index.
 */
package com.couchbase.lite;

public interface Emitter {

    void emit(Object key, Object value);
}
