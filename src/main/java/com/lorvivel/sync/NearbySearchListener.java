package com.lorvivel.sync;

/**
 * A page of a nearby places search, parsed for its places and the next page's token.
 */
public final class NearbySearchListener extends ApiResponseListener {
    public NearbySearchListener(LorvivelApiClient2 client, LorvivelApiClient2.OperationCallback callback) {
        super(client, callback, new PlacesSearchParser());
    }
}
