/*
 * Parses the reply as a CodeResponse and reports it only when its status code is 200, 201 or 204.
 * Any other code reports the fixed text "Unexpected error".
 */
package com.lorvivel.sync;

public final class CodeConfirmationListener extends LorvivelResponseListener {

    public CodeConfirmationListener(final ResponseListener listener, final Object tag) {
        super(listener, tag);
    }

    @Override
    public final void onResponse(final Object response) {
        final CodeResponse codeResponse = CodeResponse.parse(response);
        if (isSuccessStatus(codeResponse.getStatusCode())) {
            notifySuccess(codeResponse);
        } else {
            notifyError("Unexpected error");
        }
    }
}
