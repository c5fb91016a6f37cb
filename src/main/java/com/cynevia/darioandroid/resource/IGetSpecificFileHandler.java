/*
 * Callback that reports how fetching one specific file ended.
 */
package com.cynevia.darioandroid.resource;

public interface IGetSpecificFileHandler {
    void process(IGetSpecificFileHandlerResult success);
}
