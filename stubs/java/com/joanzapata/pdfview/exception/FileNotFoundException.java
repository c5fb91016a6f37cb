/*
 * Stand-in for android-pdfview's FileNotFoundException (not served by any registry): the file given
 * to PDFView can't be opened.
 */
package com.joanzapata.pdfview.exception;

public class FileNotFoundException extends RuntimeException {

    public FileNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
