/*
 * Builds DevicesResponseData from the reply and reports it only for status 200, 201 or 204. Every
 * other status sends the fixed text "Error fetching devices" with the request tag.
 */
package com.lorvivel.sync;

import com.lorvivel.resources.device.DevicesResponseData;

public final class DevicesListener extends LorvivelResponseListener {

    public DevicesListener(final ResponseListener listener, final Object tag) {
        super(listener, tag);
    }

    @Override
    public final void onResponse(final Object response) {
        final DevicesResponseData devicesResponse = DevicesResponseData.fromJson(response);
        if (isSuccessStatus(devicesResponse.getStatusCode())) {
            notifySuccess(devicesResponse);
        } else {
            notifyError("Error fetching devices");
        }
    }
}
