/*
 * Parses the reply as a TokenResponse and reports it only for status 200, 201 or 204. Otherwise it
 * sends the fixed text "Unexpected error".
 */
package com.lorvivel.sync;

public final class TokenResponseListener extends LorvivelResponseListener {

    public TokenResponseListener(final ResponseListener listener, final Object tag) {
        super(listener, tag);
    }

    @Override
    public final void onResponse(final Object response) {
        final TokenResponse tokenResponse = TokenResponse.parse(response);
        if (isSuccessStatus(tokenResponse.getStatusCode())) {
            notifySuccess(tokenResponse);
        } else {
            notifyError("Unexpected error");
        }
    }
}
