/*
 * Reports failed requests with the message ErrorMessageListener takes from the first "errors"
 * entry; the raw-body hook passes nothing on.
 */
package com.lorvivel.sync;

public final class DefaultErrorListener extends ErrorMessageListener {

    public DefaultErrorListener(final ResponseListener listener, final Object tag) {
        super(listener, tag);
    }

    @Override
    protected final void onRawErrorBody(final String body) {
        getClass().getSimpleName();
    }
}
