/*
 * Three outcomes passed to IGetSpecificFileHandler.process.
 */
package com.cynevia.darioandroid.resource;

public enum IGetSpecificFileHandlerResult {
    FAILURE, SUCCESS, FILE_NOT_CHANGED;
}
