/*
 * Carries the outcome of a barcode scan: either a result string, or an error message with an
 * optional numeric code. isSuccess depends only on the result being non-null.
 */
package com.cynevia.darioandroid.barcode.tool;

import com.cynevia.darioandroid.Dario;

public class BarcodeScanResult {

    private String result;
    private String errorMessage;
    private Integer errorCode;

    public BarcodeScanResult(String result) {
        this.result = result;
        // A null result gets the localized item-not-found message.
        if (result == null) {
            errorMessage = Dario.getInstance().getDarioResources()
                    .getString("ECItemNotFoundAlertMessage");
        }
    }

    public BarcodeScanResult(Integer errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public BarcodeScanResult(Exception exception) {
        errorMessage = exception.getMessage();
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getErrorCode() {
        // A missing code reads as 0.
        return errorCode == null ? 0 : errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * For example, code 404 and message "x" give "404: x".
     */
    public String getErrorMessageWithCode() {
        if (errorCode == null) {
            return errorMessage;
        } else {
            return errorCode + ": " + errorMessage;
        }
    }

    public boolean isSuccess() {
        return result != null;
    }
}
