/*
 * Unchecked, message-less exception that AESDecrypt throws when decryption fails.
 */
package com.cynevia.darioandroid.crypto.exception;

public class AESDecryptException extends RuntimeException {
    private static final long serialVersionUID = 2071751707881653494L;
}
