/*
 * Unchecked exception that carries a raw byte array beside the usual message and cause; each
 * constructor mirrors a RuntimeException constructor and adds the bytes.
 */
package com.belnovel.mobile.ble;

public class RACPException extends RuntimeException {

    /**
     * Stored as given and returned as the same array, so later changes to it by any holder are
     * visible through getBytes.
     */
    private final byte[] bytes;

    public RACPException(byte[] bytes) {
        this.bytes = bytes;
    }

    public RACPException(String message, byte[] bytes) {
        super(message);
        this.bytes = bytes;
    }

    public RACPException(String message, Throwable throwable, byte[] bytes) {
        super(message, throwable);
        this.bytes = bytes;
    }

    public RACPException(Throwable throwable, byte[] bytes) {
        super(throwable);
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
