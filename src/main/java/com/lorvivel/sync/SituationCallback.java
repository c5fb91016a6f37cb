/*
 * Parses a situations reply into ProgressiveSituationData and reports only its inner data on a
 * success status; otherwise it reports a fixed message.
 */
package com.lorvivel.sync;

import com.lorvivel.resources.situation.ProgressiveSituationData;

public final class SituationCallback extends LorvivelResponseListener {

    public SituationCallback(final ResponseListener listener,
                             final Object body) {
        super(listener, body);
    }

    @Override
    public final void onResponse(final Object response) {
        // fromJson receives the raw response object, not a reparsed JSONObject.
        final ProgressiveSituationData responseData = ProgressiveSituationData.fromJson(response);
        if(isSuccessStatus(responseData.getStatusCode())) {
            notifySuccess(responseData.getData());
        } else {
            notifyError("Error fetching user details");
        }
    }
}
