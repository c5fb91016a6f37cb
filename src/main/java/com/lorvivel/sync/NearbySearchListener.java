package com.lorvivel.sync;

/**
 * A page of a nearby places search, parsed for its places and the next page's token.
 */
public final class NearbySearchListener extends ApiResponseListener {
    public NearbySearchListener(PickerApiClient client, PickerApiClient.OperationCallback callback) {
        super(client, callback, new PlacesSearchParser());
    }
}
