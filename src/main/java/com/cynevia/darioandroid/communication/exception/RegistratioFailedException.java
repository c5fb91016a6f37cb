/*
 * Bare unchecked exception type with no message, and it serves as the parent of
 * NewEndPointException.
 */
package com.cynevia.darioandroid.communication.exception;

public class RegistratioFailedException extends RuntimeException {
}
