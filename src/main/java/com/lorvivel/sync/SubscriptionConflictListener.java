/*
 * Reports failed requests with the message taken from the body's first "errors" entry. The marker
 * given to the constructor is searched for in the raw body and must not be null, since
 * String.contains throws on null.
 */
package com.lorvivel.sync;

public final class SubscriptionConflictListener extends ErrorMessageListener {

    private String marker;

    public SubscriptionConflictListener(final ResponseListener listener, final Object tag, final String marker) {
        super(listener, tag);
        this.marker = marker;
    }

    @Override
    protected final void onRawErrorBody(final String body) {
        if (body.contains(marker)) {
            getClass().getSimpleName();
            new StringBuilder("Warning - Subscriptions already set : ").append(marker);
        } else {
            getClass().getSimpleName();
        }
    }
}
