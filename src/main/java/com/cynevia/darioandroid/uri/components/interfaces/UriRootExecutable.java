/*
 * Root-level executable that also resolves a sub-path key to another executable.
 */
package com.cynevia.darioandroid.uri.components.interfaces;

public interface UriRootExecutable extends UriExecutable {
    UriExecutable getUriExecutable(String key);
}
