/*
 * Adds no methods to NodeListener and serves only as a separate type.
 */
package com.lorvivel.sync;

public interface NodeSearchListener extends NodeListener {
}
